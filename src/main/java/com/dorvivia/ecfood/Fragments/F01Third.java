package com.dorvivia.ecfood.Fragments;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.dorvivia.ecfood.Interfaces.OnFrgamentPositioned;
import com.dorvivia.ecfood.R;

/**
 * Third intro page; its content zooms in each time the pager settles on it.
 */
public class F01Third extends F01First implements OnFrgamentPositioned {

    @Override
    int getLayout() {
        return R.layout.f01_third;
    }

    @Override
    public void positioned() {
        if (root != null)
            YoYo.with(Techniques.ZoomIn).duration(700).playOn(root.findViewById(R.id.f01_ll_content));
    }
}
