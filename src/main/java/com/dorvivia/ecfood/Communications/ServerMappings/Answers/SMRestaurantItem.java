/*
 * One restaurant entry in a listing, filled only by Gson because there is no constructor. Boolean
 * fields whose keys are missing stay false, and numbers stay 0.
 */
package com.dorvivia.ecfood.Communications.ServerMappings.Answers;

import com.google.gson.annotations.SerializedName;

public class SMRestaurantItem {

    @SerializedName("restaurant_id")
    public int id_restaurante;

    @SerializedName("restaurant_pic")
    public String foto_de_la_compania;

    @SerializedName("restaurant_name")
    public String nombr_de_la_compania;

    @SerializedName("is_favorite_restaurant")
    public boolean is_favorite;

    @SerializedName("restaurant_likes_number")
    public int numero_de_megusta;

    @SerializedName("is_pet_friendly")
    public boolean is_pet_friendly;

    @SerializedName("restaurant_only_delivery")
    public boolean restaurant_only_delivery;

    /**
     * The food type arrives as a name plus its own picture URL.
     */
    @SerializedName("restaurant_food_type")
    public String food_type_name;

    @SerializedName("food_type_pic")
    public String food_type_pic;

    @SerializedName("is_food_truck")
    public boolean is_food_truck;



}
