/*
 * Supplies four login pages to a pager, building each fragment the first time it is requested and
 * caching it in a four-slot array so later calls reuse it. The first three slots hold intro
 * fragments and the last holds the login container. When the container is created, it is
 * registered with the host activity as its back listener. setActivity must therefore be called
 * before page 3 is first requested, because that step casts the stored activity. fragmentChanged
 * tells pages 1 and 2 that they are now on screen, and releaseBitmaps asks every page built so far
 * to free its images.
 */
package com.dorvivia.ecfood.Adapters;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.dorvivia.ecfood.Activities.V01Login;
import com.dorvivia.ecfood.Fragments.F01First;
import com.dorvivia.ecfood.Fragments.F01LoginContainer;
import com.dorvivia.ecfood.Fragments.F01Second;
import com.dorvivia.ecfood.Fragments.F01Third;
import com.orhanobut.logger.Logger;

public class V01LoginPagerAdapter extends FragmentPagerAdapter {

    /**
     * Indexed by page position 0–3; a slot stays null until getItem fills it.
     */
    final Fragment[] array = new Fragment[4];

    public void fragmentChanged(int currentPosition) {

        // A page that has not been built yet is skipped, so calling this before the pager has
        // requested that position does nothing.
        if (array[currentPosition] != null) {

            // Position 0 and the login container at 3 get no notice; only positions 1 and 2 are
            // told they are positioned.
            switch (currentPosition) {
                case 0:
                    break;
                case 1:
                    Logger.i("pager", "animando");
                    ((F01Second) array[currentPosition]).positioned();
                    break;
                case 2:
                    Logger.i("pager", "animando");
                    ((F01Third) array[currentPosition]).positioned();
                    break;
                default:
                    break;
            }
        }
    }

    Activity activity;

    public V01LoginPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    @Override
    public Fragment getItem(int position) {

        // Every position other than 0, 1 or 2 falls into the login container branch; with getCount
        // returning 4, that is position 3.
        if (position == 0) {

            if (array[position] == null) {
                array[position] = new F01First();
            }

        } else if (position == 1) {

            if (array[position] == null) {
                array[position] = new F01Second();
            }

        } else if (position == 2) {

            if (array[position] == null) {
                array[position] = new F01Third();
            }

        } else {

            // The back listener is registered only when the container is first created, so a
            // cached container is never registered again.
            if (array[position] == null) {
                array[position] = new F01LoginContainer();
                ((V01Login) activity).setBackListener((F01LoginContainer) array[position]);
            }
        }

        return array[position];
    }

    @Override
    public int getCount() {
        return 4;
    }


    /**
     * Each slot is null-checked because only pages the pager has already requested exist.
     */
    public void releaseBitmaps() {

        if (array[0] != null)
            ((F01First) array[0]).releaseBitmaps();

        if (array[1] != null)
            ((F01Second) array[1]).releaseBitmaps();

        if (array[2] != null)
            ((F01Third) array[2]).releaseBitmaps();

        if (array[3] != null)
            ((F01LoginContainer) array[3]).releaseBitmaps();

    }

}
