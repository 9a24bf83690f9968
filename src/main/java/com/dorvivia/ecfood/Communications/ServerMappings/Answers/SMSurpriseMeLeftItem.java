/*
 * One selectable entry in the surprise-me list, with an id, a name, a category and a picture URL,
 * built by Gson or by the constructor.
 */
package com.dorvivia.ecfood.Communications.ServerMappings.Answers;

import com.google.gson.annotations.SerializedName;

public class SMSurpriseMeLeftItem {

    @SerializedName("id")
    public int id;

    @SerializedName("name")
    public String nombre;

    @SerializedName("category")
    public String categoria;

    @SerializedName("picture_url")
    public String picURL;


    public SMSurpriseMeLeftItem(int id,
                                String nombre,
                                String categoria,
                                String picURL){
        this.id=id;
        this.nombre=nombre;
        this.categoria=categoria;
        this.picURL=picURL;
    }



}
