/*
 * Gson mapping holding a food type's name and picture, read from the food_type_name and
 * food_type_pic keys.
 */
package com.dorvivia.ecfood.Communications.ServerMappings.Answers;

import com.google.gson.annotations.SerializedName;

public class SMFoodTypeWithPic
{
    @SerializedName("food_type_name")
    public String food_type_name;

    @SerializedName("food_type_pic")
    public String food_type_pic;
}
