/*
 * Gson mapping of one city, holding its numeric id and name, as listed by GetCities.
 */
package com.dorvivia.ecfood.Communications.ServerMappings.Answers;

import com.google.gson.annotations.SerializedName;

public class SMCity
{
    @SerializedName("id")
    public int id;

    @SerializedName("name")
    public String name;
}
