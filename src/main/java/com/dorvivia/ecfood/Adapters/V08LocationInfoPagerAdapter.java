/*
 * Feeds location pictures to a pager, one fragment per URL in the list given to configureAdapter,
 * which must be called before the pager asks for its count. Each destroyed picture fragment
 * releases its bitmaps after the base class has detached it.
 */
package com.dorvivia.ecfood.Adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.dorvivia.ecfood.Fragments.F08LocationInfoPicture;

import java.util.ArrayList;

public class V08LocationInfoPagerAdapter extends FragmentPagerAdapter {

    Fragment[] array;
    ArrayList<String> URLS;

    public V08LocationInfoPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public void configureAdapter(ArrayList<String> pics){
        URLS = pics;
        array = new Fragment[pics.size()];
    }

    @Override
    public Fragment getItem(int position) {
        // Builds a new fragment per request; the base adapter calls this only for positions that
        // have no fragment in its manager.
        return F08LocationInfoPicture.newInstance(URLS.get(position));
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);

        ((F08LocationInfoPicture) object).releaseBitmaps();

    }

    @Override
    public int getCount() {
        return URLS.size();
    }
}
