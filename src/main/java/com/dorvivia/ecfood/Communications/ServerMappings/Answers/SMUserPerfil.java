/*
 * A user's profile as sent by the server: name, picture URL, favorite products, city name and
 * surprise distance.
 */
package com.dorvivia.ecfood.Communications.ServerMappings.Answers;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class SMUserPerfil {


    @SerializedName("user_name")
    public String name;

    @SerializedName("user_pic")
    public String picture_url;

    /**
     * Favorites reuse SMRecommendedItem, so they carry the same product and restaurant fields.
     */
    @SerializedName("favorites")
    public ArrayList<SMRecommendedItem> favorites;

    @SerializedName("user_city_name")
    public String city_name;

    @SerializedName("surprise_distance")
    public int surprise_distance;

    /**
     * city_name stays null and surprise_distance stays 0 when the profile is built here.
     */
    public SMUserPerfil(String name, String pic, ArrayList<SMRecommendedItem> favorites){
        this.name=name;
        this.picture_url=pic;
        this.favorites=favorites;
    }

}
