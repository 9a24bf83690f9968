package com.dorvivia.ecfood.Communications.ServerMappings.Answers;

import com.google.gson.annotations.SerializedName;

/**
 * The user as the server answers a registration (and inside the login answer).
 */
public class SMUser {

    @SerializedName("id")
    public int id;

    @SerializedName("first_name")
    public String name;

    @SerializedName("email")
    public String mail;
}
