/*
 * Gson target for the products of one restaurant menu group, giving the group's name and the
 * restaurant id.
 */
package com.dorvivia.ecfood.Communications.ServerMappings.Answers;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class SMRestaurantProdcutsAnswer {


    @SerializedName("products")
    public ArrayList<SMRestaurantProduct> results;

    @SerializedName("groupName")
    public String groupName;

    @SerializedName("restaurant_id")
    public int restaurant_id;

    /**
     * restaurant_id is not a parameter, so it stays 0 when built in code.
     */
    public SMRestaurantProdcutsAnswer(String groupName, ArrayList<SMRestaurantProduct> results ){
        this.groupName = groupName;
        this.results = results;
    }


}
