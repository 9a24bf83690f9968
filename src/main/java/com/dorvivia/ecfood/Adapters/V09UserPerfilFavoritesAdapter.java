/*
 * Holds the user's favorite products as a list of ready-made fragments and serves them to a
 * state-saving pager. setElements turns each server item into a recommended model, wraps it in a
 * fragment that carries the removal listener and appends it to the list.
 * setfragmentRemovedListener must be called before setElements for those fragments to receive the
 * listener. remove drops a fragment, frees its images and rebuilds the pages.
 */
package com.dorvivia.ecfood.Adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.dorvivia.ecfood.Communications.ServerMappings.Answers.SMRecommendedItem;
import com.dorvivia.ecfood.Fragments.F04RecommendetItem;
import com.dorvivia.ecfood.GustappModels.GMRecommended;
import com.dorvivia.ecfood.Interfaces.OnFragmentRemoved;

import java.util.ArrayList;

public class V09UserPerfilFavoritesAdapter extends FragmentStatePagerAdapter {

    OnFragmentRemoved removedListener;
    /**
     * List order is page order; getItem and getCount read it directly, so position n is always the
     * nth stored fragment.
     */
    public ArrayList<Fragment> registeredFragments = new ArrayList<Fragment>();
    FragmentManager fm;

    public V09UserPerfilFavoritesAdapter(FragmentManager fm) {
        super(fm);
        this.fm = fm;
    }

    public void setfragmentRemovedListener(OnFragmentRemoved l) {
        removedListener = l;
    }

    @Override
    public Fragment getItem(int position) {
        return registeredFragments.get(position);
    }

    @Override
    public int getCount() {
        return registeredFragments.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager drop and re-request every page after a change, so after
        // remove the later fragments shift into the gap.
        return POSITION_NONE;
    }

    public void setElements(ArrayList<SMRecommendedItem> elements) {

        int size = elements.size();
        for (int i = 0; i < size; i++) {

            // The listener is read at this moment, so one set later does not reach fragments
            // already built; new fragments go after any existing ones, so repeated calls
            // accumulate entries.
            add(F04RecommendetItem.newInstance(
                    new GMRecommended(elements.get(i).id,
                            elements.get(i).foto,
                            elements.get(i).nombre,
                            elements.get(i).descripcion,
                            elements.get(i).id_restaurante,
                            elements.get(i).foto_de_la_compania,
                            elements.get(i).nombr_de_la_compania,
                            true,
                            elements.get(i).price,
                            elements.get(i).likes_number,
                            elements.get(i).restaurant_only_delivery,
                            elements.get(i).is_publicity)
                    , removedListener));
        }
        notifyDataSetChanged();

    }

    private void add(Fragment f) {
        registeredFragments.add(f);
    }

    /**
     * The fragment must be an F04RecommendetItem; its images are freed after it leaves the list,
     * and the notification then rebuilds the pages.
     */
    public void remove(Fragment f) {
        registeredFragments.remove(f);
        ((F04RecommendetItem) f).releaseBitmaps();
        notifyDataSetChanged();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The base class detaches the fragment and saves its state first; then its images are
        // released, its view is removed and a garbage collection is requested.
        super.destroyItem(container, position, object);

        ((F04RecommendetItem) object).releaseBitmaps();
        container.removeView(((F04RecommendetItem) object).getView());

        System.gc();
    }

}
