/*
 * Response wrapper whose results array holds SMIngredient entries; GetWizardIngredients and
 * GetUserLikes both return it.
 */
package com.dorvivia.ecfood.Communications.ServerMappings.Answers;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class SMIngredientsAnswer
{
    @SerializedName("results")
    public ArrayList<SMIngredient> results;

    public SMIngredientsAnswer(ArrayList<SMIngredient> results)
    {
        this.results = results;
    }
}
