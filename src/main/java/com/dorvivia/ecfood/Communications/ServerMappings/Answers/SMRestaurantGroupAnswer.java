/*
 * Gson target for a restaurant's detail reply. It holds its menu groups, its branch list and its
 * descriptive fields, each taken from the key named on the field.
 */
package com.dorvivia.ecfood.Communications.ServerMappings.Answers;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class SMRestaurantGroupAnswer {


    @SerializedName("restaurant_menu_group")
    public ArrayList<SMRestaurantGroup> groups;

    /**
     * Branch entries come from the "restaurant_branch" key.
     */
    @SerializedName("restaurant_branch")
    public ArrayList<SMLocationInfo> locations;

    @SerializedName("restaurant_name")
    public String restaurant_name;

    @SerializedName("description")
    public String restaurant_desc;

    /**
     * The background colour is kept as the raw string the server sends. Any parsing into a colour
     * value happens elsewhere.
     */
    @SerializedName("color_background")
    public String restaurant_color;

    @SerializedName("restaurant_pic")
    public String restaurant_pic;

    /**
     * Here the likes count is an int, while product items carry it as a string.
     */
    @SerializedName("restaurant_likes_number")
    public int restaurant_likes;

    @SerializedName("web_page")
    public String restaurant_web_page;

    /**
     * The parameter order differs from the field order: locations comes before groups, and the web
     * page comes last.
     */
    public SMRestaurantGroupAnswer(ArrayList<SMLocationInfo> locations,
                                   ArrayList<SMRestaurantGroup> groups,
                                   String name,
                                   String desc,
                                   String color,
                                   String pic,
                                   int num_likes,
                                   String pagina_web
                                   ){
        this.locations=locations;
        this.groups=groups;
        this.restaurant_name=name;
        this.restaurant_desc=desc;
        this.restaurant_color=color;
        this.restaurant_pic= pic;
        this.restaurant_likes=num_likes;
        this.restaurant_web_page=pagina_web;
    }


}
