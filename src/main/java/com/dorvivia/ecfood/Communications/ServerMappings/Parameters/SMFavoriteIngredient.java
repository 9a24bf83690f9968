/*
 * Gson payload pairing an ingredient id with an integer weight, serialized as "ingredient_id" and
 * "weight".
 */
package com.dorvivia.ecfood.Communications.ServerMappings.Parameters;

import com.google.gson.annotations.SerializedName;

public class SMFavoriteIngredient {

    public SMFavoriteIngredient(int id, int weight) {
        this.ingredientId = id;
        this.likeValue = weight;
    }

    @SerializedName("ingredient_id")
    public int ingredientId;
    @SerializedName("weight")
    public int likeValue;
}
