/*
 * Gson login payload: the constructor fills email, push token, password and city name, while the
 * platform field starts as "android"; each is serialized under its annotated key.
 */
package com.dorvivia.ecfood.Communications.ServerMappings.Parameters;

import com.google.gson.annotations.SerializedName;

public class SMUserForLogin {

    public SMUserForLogin(String email, String pushToken, String pass, String cityName) {
        this.correo = email;
        this.PushDeviceId = pushToken;
        this.contrasena = pass;
        this.cityName = cityName;
    }

    @SerializedName("push_token")
     public String  PushDeviceId;
    @SerializedName("platform")
     public String  Plataforma = "android";
    @SerializedName("email")
     public String correo;
    @SerializedName("password")
     public String  contrasena;
    /**
     * Capitalised, unlike the other keys.
     */
    @SerializedName("CityName")
    public String cityName;
}
