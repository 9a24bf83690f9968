/*
 * One category inside the surprise-me reply, pairing a category name with its items.
 */
package com.dorvivia.ecfood.Communications.ServerMappings.Answers;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class SMSurpriseMeLeftItemsList {


    @SerializedName("results")
    public ArrayList<SMSurpriseMeLeftItem> results;

    @SerializedName("category_name")
    public  String categoryName;

    /**
     * Items come first and the name second, which is the reverse of the field order.
     */
    public SMSurpriseMeLeftItemsList(ArrayList<SMSurpriseMeLeftItem> items,String name){
        this.results = items;
        this.categoryName=name;
    }


}
