/*
 * Gson target wrapping the list of restaurant entries found under the "restaurants" key.
 */
package com.dorvivia.ecfood.Communications.ServerMappings.Answers;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class SMRestaurantItemAnswer {


    @SerializedName("restaurants")
    public ArrayList<SMRestaurantItem> results;

    public SMRestaurantItemAnswer(ArrayList<SMRestaurantItem> results ){
        this.results = results;
    }


}
