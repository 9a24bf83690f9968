/*
 * Serves recommended products to a state-saving pager, one fragment per element, and builds a
 * fresh fragment each time the pager asks for one. Every fragment is given a callback that reports
 * its product to the registered removal listener when the fragment signals it was removed. All
 * pages are rebuilt on every data change, and each page releases its bitmaps when destroyed.
 */
package com.dorvivia.ecfood.Adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import com.dorvivia.ecfood.Fragments.F04RecommendetItem;
import com.dorvivia.ecfood.GustappModels.GMRecommended;
import com.dorvivia.ecfood.Interfaces.OnFragmentRemoved;
import com.dorvivia.ecfood.Interfaces.OnProductRemoved;

import java.util.ArrayList;

public class V04RecommendedPagerAdapter extends FragmentStatePagerAdapter {

    ArrayList<GMRecommended> elements;
    ViewPager vp;
    OnProductRemoved productRemovedListener;

    public void setViewPager(ViewPager v) {
        vp = v;
    }

    public V04RecommendedPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public void setProductRemovedListener(OnProductRemoved listener) {
        productRemovedListener = listener;
    }

    /**
     * Returns the adapter's own list, so changes the caller makes show up in the pager after the
     * next notification.
     */
    public ArrayList<GMRecommended> getElements() {return elements;}

    /**
     * The list is cleared and then replaced, sending two notifications; the caller's list is held
     * by reference.
     */
    public void setElements(ArrayList<GMRecommended> elements){
        removeElements();
        this.elements = elements;
        notifyDataSetChanged();
    }

    public void removeElements(){
        elements = new ArrayList<>();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return elements != null ? elements.size() : 0;
    }

    @Override
    public Fragment getItem(int i) {
        // Creates a new fragment on every call; its removal reaches productRemovedListener.
        final GMRecommended product = elements.get(i);
        return F04RecommendetItem.newInstance(product, new OnFragmentRemoved() {
            @Override
            public void fragmentRemoved(Fragment f) {
                // The listener is read when the callback runs, not when the fragment is built, so
                // a listener set later still gets the event; if none is set, the removal is
                // ignored.
                if (productRemovedListener != null) productRemovedListener.productRemoved(product);
            }
        });
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE forces every page to be rebuilt on notifyDataSetChanged, so replaced or
        // cleared lists take effect at once.
        return POSITION_NONE;
    }

    /**
     * Libera las imagenes del fragmento y retira su vista del contenedor
     * @param object el fragmento por destruir
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The base class detaches the fragment and saves its state first; then its images are
        // freed and its view is taken out of the container.
        super.destroyItem(container, position, object);

        ((F04RecommendetItem)object).releaseBitmaps();
        container.removeView(((F04RecommendetItem)object).getView());

        System.gc();
    }

}
