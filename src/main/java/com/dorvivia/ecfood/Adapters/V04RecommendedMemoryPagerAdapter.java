/*
 * Builds recommended-item pages directly as views instead of fragments. Each page inflates a
 * recommended view through the context's activity, fills it with one element and registers this
 * adapter as its click handler. A destroyed page releases its bitmaps before it is removed from
 * the container. A click on the company picture or the location button opens the restaurant groups
 * screen or the location info screen with the clicked company id, sliding in from the bottom. The
 * context passed in must be an Activity, because both inflation and the transition cast it.
 */
package com.dorvivia.ecfood.Adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.dorvivia.ecfood.Activities.V06RestaurantGroups;
import com.dorvivia.ecfood.Activities.V08LocationInfo;
import com.dorvivia.ecfood.GustappModels.GMRecommended;
import com.dorvivia.ecfood.GustappViews.GVRecommended;
import com.dorvivia.ecfood.Interfaces.OnRecommendedClick;
import com.dorvivia.ecfood.R;
import com.dorvivia.ecfood.Utils.Utils;

import java.util.ArrayList;

public class V04RecommendedMemoryPagerAdapter extends PagerAdapter implements OnRecommendedClick {

    Context context;
    ArrayList<GMRecommended> elements;

    /**
     * The list is cleared first and then the caller's list is assigned, so two change
     * notifications are sent; the adapter reads the caller's list object itself afterwards.
     */
    public void setElements(ArrayList<GMRecommended> elements){
        removeElements();
        this.elements = elements;
        notifyDataSetChanged();
    }

    public V04RecommendedMemoryPagerAdapter(Context c, ArrayList<GMRecommended> elements) {
        context = c;
        this.elements = elements;
        notifyDataSetChanged();
    }

    /**
     * Swapping in an empty list drops getCount to 0, so the pager removes every page.
     */
    public void removeElements(){
        elements = new ArrayList<>();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return elements != null ? elements.size() : 0;
    }

    //metodo necesario para que notifyDataSetChanged() funcione
    @Override
    public int getItemPosition(Object object) {
        // Returning POSITION_NONE for every page makes the pager destroy and rebuild all pages on
        // each notifyDataSetChanged, so new elements appear even at positions that already
        // existed.
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(View v, Object obj) {
        // instantiateItem returns the page view itself as the key, so an identity comparison is
        // enough.
        return v == obj;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        // Inflated with no parent and attached by hand below; the layout's root must be a
        // recommended view for the cast to succeed.
        GVRecommended single_item_layout = (GVRecommended) ((Activity)context).getLayoutInflater().inflate(R.layout.v04recommended_pager_item, null, false);

        single_item_layout.setSuggestedItem(elements.get(position),this);
        container.addView(single_item_layout);
        return single_item_layout;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((GVRecommended) object).releaseBitmaps(true);
        container.removeView((View) object);
        System.gc();
    }

    @Override
    public void onButtonClick(int id,int parameter) {
        // id is the view id of the clicked control and parameter is the company id it carries; any
        // other id is ignored.
        switch (id){
            case R.id.gvr_civ_company:
                Intent restaurant = new Intent(context, V06RestaurantGroups.class);
                restaurant.putExtra("company_id", parameter);
                restaurant.putExtra("IsFromRecommended",true);
                context.startActivity(restaurant);
                Utils.showNextActivityFromBottom((Activity) context);
                break;
            case R.id.gvr_ib_location:
                //location info
                Intent location = new Intent(context, V08LocationInfo.class);
                location.putExtra("company_id", parameter);
                // The location screen receives the same company id as the restaurant screen, plus
                // false under IS_FOR_LOCATION.
                location.putExtra("IS_FOR_LOCATION", false);
                context.startActivity(location);
                Utils.showNextActivityFromBottom((Activity) context);
                break;
        }
    }
}
