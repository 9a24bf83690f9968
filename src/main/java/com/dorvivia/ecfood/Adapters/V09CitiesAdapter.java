/*
 * Lists city names as text rows and highlights one selected row with bold text and a white glow.
 * The selection is only an index held here. setCurrentSelected changes the index but does not
 * refresh the list, so the caller must notify or redraw for the highlight to move.
 */
package com.dorvivia.ecfood.Adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorvivia.ecfood.Communications.ServerMappings.Answers.SMCity;
import com.dorvivia.ecfood.R;

import java.util.ArrayList;

public class V09CitiesAdapter extends BaseAdapter {

    Context context;
    ArrayList<SMCity> data = new ArrayList<>();
    /**
     * -1 means nothing is selected, since no row index matches it.
     */
    private int currentSelected = -1;

    public V09CitiesAdapter(Context c, ArrayList<SMCity> data) {
        context = c;
        this.data = data;
    }

    public int getCurrentSelected() {
        return currentSelected;
    }

    @Override
    public int getCount() {
        // Null data counts as empty.
        return data != null ? data.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        return data.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View oldView, ViewGroup viewGroup) {

        if (oldView == null) {
            // Inflated only when no view is recycled; the layout's root must be a TextView for the
            // casts below.
            oldView = ((Activity) context).getLayoutInflater().inflate(R.layout.v09_city_item, null);
        }

        ((TextView) oldView).setText(data.get(i).name);
        // Both branches set the typeface and the shadow, because a recycled row may still carry
        // the highlight it had for another city.
        if (i == currentSelected) {
            //acrescentar la sombra
            ((TextView) oldView).setTypeface(((TextView) oldView).getTypeface(), Typeface.BOLD);
            ((TextView) oldView).setShadowLayer(25f, 0, 0, Color.WHITE);
        } else {

            //remover la sombra
            ((TextView) oldView).setTypeface(Typeface.create(((TextView) oldView).getTypeface(), Typeface.NORMAL), Typeface.NORMAL);
            ((TextView) oldView).setShadowLayer(0, 0, 0, Color.WHITE);

        }

        // Asks the row to redraw with the style just applied.
        oldView.invalidate();

        return oldView;
    }

    public void setCurrentSelected(int s) {
        currentSelected = s;
    }
}
