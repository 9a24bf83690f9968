/*
 * Carries the same id and weight pair as SMFavoriteIngredient, but Gson writes the id under "id"
 * rather than "ingredient_id".
 */
package com.dorvivia.ecfood.Communications.ServerMappings.Parameters;

import com.google.gson.annotations.SerializedName;

public class SMFavoriteIngredientForUpdate {
    public SMFavoriteIngredientForUpdate(int id, int weight) {
        this.ingredientId = id;
        this.likeValue = weight;
    }

    @SerializedName("id")
    public int ingredientId;
    @SerializedName("weight")
    public int likeValue;
}
