/*
 * Gson mapping of one food type, holding its id and name, as listed by GetFoodTypes.
 */
package com.dorvivia.ecfood.Communications.ServerMappings.Answers;

import com.google.gson.annotations.SerializedName;

public class SMFoodType
{
    @SerializedName("id")
    public int id;

    @SerializedName("name")
    public String name;

}
