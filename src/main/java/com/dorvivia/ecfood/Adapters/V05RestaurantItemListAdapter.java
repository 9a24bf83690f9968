/*
 * Shows restaurant results in a list. Server answer items are converted into restaurant models,
 * appended to the adapter's own list and displayed through recycled restaurant item views.
 * UpdateElements adds to the existing results rather than replacing them, so repeated calls
 * accumulate entries.
 */
package com.dorvivia.ecfood.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dorvivia.ecfood.Communications.ServerMappings.Answers.SMRestaurantItem;
import com.dorvivia.ecfood.GustApp;
import com.dorvivia.ecfood.GustappModels.GMRestaurantItem;
import com.dorvivia.ecfood.GustappViews.GVRestaurantItem;
import com.dorvivia.ecfood.R;

import java.util.ArrayList;

public class V05RestaurantItemListAdapter extends BaseAdapter {


    /**
     * Initialized here so that the constructor's call to UpdateElements has a list to append to.
     */
    ArrayList<GMRestaurantItem> elements = new ArrayList<>();

    public V05RestaurantItemListAdapter(ArrayList<SMRestaurantItem> elements) {
        UpdateElements(elements);
    }

    public void UpdateElements(ArrayList<SMRestaurantItem> elements){

        // The batch is converted into a temporary list and added in one step, so a single
        // notification covers the whole batch.
        ArrayList<GMRestaurantItem> elems = new ArrayList<>();
        // An empty input adds nothing but still sends a notification.
        int size = elements.size();
        for (int i = 0; i < size; i++) {
            elems.add(new GMRestaurantItem(elements.get(i).id_restaurante,
                    elements.get(i).food_type_name,
                    elements.get(i).food_type_pic,
                    elements.get(i).foto_de_la_compania,
                    elements.get(i).nombr_de_la_compania,
                    elements.get(i).is_favorite,
                    elements.get(i).numero_de_megusta,
                    elements.get(i).restaurant_only_delivery,
                    elements.get(i).is_pet_friendly,
                    elements.get(i).is_food_truck
            ));
        }
        this.elements.addAll(elems);
        notifyDataSetChanged();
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
        // The id is just the position, so ids follow row order rather than any restaurant id.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        // A null view means there is nothing to recycle, so a new row is inflated through the
        // application context.
        GVRestaurantItem list_item_filter = (GVRestaurantItem)view;
        if(list_item_filter == null) {
            LayoutInflater inflater = (LayoutInflater) GustApp.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            list_item_filter = (GVRestaurantItem) inflater.inflate(R.layout.v05list_item_filter_result, null, false);
        }

        // Every row, new or reused, is refilled with the item at i, so a recycled row never keeps
        // the previous restaurant's data.
        list_item_filter.setRestaurantItem(elements.get(i));

        return list_item_filter;
    }

}
