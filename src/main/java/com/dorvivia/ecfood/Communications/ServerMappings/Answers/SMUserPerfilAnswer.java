/*
 * Gson target wrapping the profile found under the "UserPerfil" key.
 */
package com.dorvivia.ecfood.Communications.ServerMappings.Answers;

import com.google.gson.annotations.SerializedName;

public class SMUserPerfilAnswer {

    @SerializedName("UserPerfil")
    public SMUserPerfil userPerfil;



    public SMUserPerfilAnswer(SMUserPerfil userPerfil){
        this.userPerfil =userPerfil;
    }


}
