/*
 * Adapts a fixed list of a restaurant's menu groups to a list view. The constructor copies each
 * server group into a GMRestaurantGroup in the order given, and the list is not changed
 * afterwards. getView reuses a recycled GVRestaurantGroup row when there is one, and binds it to
 * the model at that position.
 */
package com.dorvivia.ecfood.Adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dorvivia.ecfood.Communications.ServerMappings.Answers.SMRestaurantGroup;
import com.dorvivia.ecfood.GustappModels.GMRestaurantGroup;
import com.dorvivia.ecfood.GustappViews.GVRestaurantGroup;
import com.dorvivia.ecfood.R;

import java.util.ArrayList;

/**
 * List adapter for a restaurant's menu groups. Server items are converted to GMRestaurantGroup
 * once, in the constructor.
 */
public class V06RestaurantGroupsListAdapter extends BaseAdapter {

    /**
     * Filled only by the constructor, so getCount is fixed once the adapter exists.
     */
    ArrayList<GMRestaurantGroup> elements = new ArrayList<>();

    public V06RestaurantGroupsListAdapter(ArrayList<SMRestaurantGroup> groups) {
        for (SMRestaurantGroup group : groups) {
            // Four server fields carry over per group. An empty input gives an empty list.
            elements.add(new GMRestaurantGroup(group.id_grupo, group.foto_de_la_grupo, group.nombr_del_grupo, group.order_group));
        }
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
        // A recycled row is rebound as it is; a new row is inflated only when none is offered.
        GVRestaurantGroup groupView = (GVRestaurantGroup) view;
        if (groupView == null) {
            groupView = (GVRestaurantGroup) LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.v06list_item_group, viewGroup, false);
        }
        // Binding always runs, so a recycled row never keeps the previous group's data.
        groupView.setGroupItem(elements.get(i));
        return groupView;
    }
}
