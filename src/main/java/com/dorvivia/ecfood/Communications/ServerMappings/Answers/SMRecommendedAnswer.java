/*
 * Gson target for the recommended products, read from the capitalised "Products" key, along with
 * the surprise_me_only_near flag.
 */
package com.dorvivia.ecfood.Communications.ServerMappings.Answers;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class SMRecommendedAnswer {


    @SerializedName("Products")
    public ArrayList<SMRecommendedItem> results;

    @SerializedName("surprise_me_only_near")
    public boolean surprise_me_only_near;

    /**
     * surprise_me_only_near is not set here and so stays false.
     */
    public SMRecommendedAnswer(ArrayList<SMRecommendedItem> results ){
        this.results = results;
    }


}
