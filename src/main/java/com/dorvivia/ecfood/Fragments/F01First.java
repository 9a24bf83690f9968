package com.dorvivia.ecfood.Fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorvivia.ecfood.R;
import com.dorvivia.ecfood.Utils.Utils;

/**
 * First intro page of the login pager: a picture and a line of text. F01Second and F01Third are
 * the same page with their own layout.
 */
public class F01First extends Fragment {

    View root;

    int getLayout() {
        return R.layout.f01_first;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = inflater.inflate(getLayout(), container, false);
        return root;
    }

    public void releaseBitmaps() {
        if (root != null)
            Utils.unbindDrawables(root);
        root = null;
    }
}
