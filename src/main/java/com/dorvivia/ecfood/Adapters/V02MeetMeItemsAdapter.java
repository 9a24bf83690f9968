package com.dorvivia.ecfood.Adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dorvivia.ecfood.GustappModels.GMFavoriteIngredient;
import com.dorvivia.ecfood.GustappViews.GVFavoriteIngredient;
import com.dorvivia.ecfood.R;

import java.util.ArrayList;

/**
 * List adapter for the ingredients of one category. Each row's slider writes the rank into the
 * ingredient it shows, so the items here always carry the user's rating.
 */
public class V02MeetMeItemsAdapter extends BaseAdapter {

    ArrayList<GMFavoriteIngredient> elements;

    public V02MeetMeItemsAdapter(ArrayList<GMFavoriteIngredient> elements) {
        this.elements = elements;
    }

    /**
     * The same ingredients it was given, each with the rank the user set on its slider.
     */
    public ArrayList<GMFavoriteIngredient> getFavoriteIngredients() {
        return elements;
    }

    @Override
    public int getCount() {
        return elements.size();
    }

    @Override
    public Object getItem(int i) {
        return elements.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // A new row every time: GVFavoriteIngredient drops its child views once detached from the
        // window, which the list does to its scrap rows, so a recycled row cannot be bound again.
        GVFavoriteIngredient row = (GVFavoriteIngredient) LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.v02list_item_favorite_ingredient, viewGroup, false);
        row.setIngredient(elements.get(i));
        return row;
    }

}
