/*
 * Gson target for the login reply, holding the user, a token and a boxed goToMeetMe flag that
 * stays null when the key is absent.
 */
package com.dorvivia.ecfood.Communications.ServerMappings.Answers;

import com.google.gson.annotations.SerializedName;

public class SMLoginAnswer {

    @SerializedName("user")
    public SMUser user;

    @SerializedName("goToMeetMe")
    public Boolean goToMeetMe;


    @SerializedName("token")
    public String token;


}
