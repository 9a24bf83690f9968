/*
 * Gson mapping of one ingredient, with its weight, id, name, category, picture and on_wizard flag.
 * Several Java field names differ from their JSON keys.
 */
package com.dorvivia.ecfood.Communications.ServerMappings.Answers;

import com.google.gson.annotations.SerializedName;

public class SMIngredient
{
    @SerializedName("weight")
    public int weight;
    @SerializedName("id")
    public int id;
    /**
     * The JSON keys name and category are mapped onto the fields nombre and categoria.
     */
    @SerializedName("name")
    public String nombre;
    @SerializedName("category")
    public String categoria;
    @SerializedName("picture_url")
    public String picURL;
    @SerializedName("on_wizard")
    public boolean on_wizard;


    public SMIngredient(int weight, int id, String nombre, String categoria, String picURL, boolean on_wizard)
    {
        this.weight = weight;
        this.id = id;
        this.nombre = nombre;
        this.categoria = categoria;
        this.picURL = picURL;
        this.on_wizard = on_wizard;
    }

}
