/*
 * Gson mapping of one banner entry, holding its id, its restaurant id and the picture address from
 * banner_pic.
 */
package com.dorvivia.ecfood.Communications.ServerMappings.Answers;

import com.google.gson.annotations.SerializedName;

public class SMBanner
{
    @SerializedName("id")
    public  int id;

    @SerializedName("restaurant_id")
    public  int restaurantId;

    /**
     * The Java field name differs from the JSON key banner_pic.
     */
    @SerializedName("banner_pic")
    public String picURL;

    public SMBanner(int id, int restaurantId, String picURL)
    {
        this.id             = id;
        this.restaurantId   = restaurantId;
        this.picURL         = picURL;
    }
}
