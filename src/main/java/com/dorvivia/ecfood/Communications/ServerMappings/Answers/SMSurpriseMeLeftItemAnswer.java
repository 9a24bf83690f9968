/*
 * Outer Gson target for the surprise-me lists, where each element is one category's list. Both
 * levels use the key "results".
 */
package com.dorvivia.ecfood.Communications.ServerMappings.Answers;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class SMSurpriseMeLeftItemAnswer {


    @SerializedName("results")
    public ArrayList<SMSurpriseMeLeftItemsList> results;

    public SMSurpriseMeLeftItemAnswer(ArrayList<SMSurpriseMeLeftItemsList> results ){
        this.results = results;
    }


}
