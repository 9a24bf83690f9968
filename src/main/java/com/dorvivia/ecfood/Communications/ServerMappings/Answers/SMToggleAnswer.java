/*
 * Reply to a toggle request, carrying the action string the server returns and the resulting likes
 * count.
 */
package com.dorvivia.ecfood.Communications.ServerMappings.Answers;

import com.google.gson.annotations.SerializedName;

public class SMToggleAnswer {

    @SerializedName("action")
    public String action;

    @SerializedName("newLikesNumber")
    public int newLikesNumber;

    public SMToggleAnswer(String action, int newLikesNumber){
        this.action=action;
        this.newLikesNumber=newLikesNumber;
    }

}
