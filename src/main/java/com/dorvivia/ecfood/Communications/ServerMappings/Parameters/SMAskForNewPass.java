/*
 * Gson payload holding one email address, written under the key "email".
 */
package com.dorvivia.ecfood.Communications.ServerMappings.Parameters;

import com.google.gson.annotations.SerializedName;

public class SMAskForNewPass {

    public SMAskForNewPass(String correo){
        this.correo = correo;
    }

    @SerializedName("email")
    public final String correo;
}
