package com.dorvivia.ecfood.CustomClasses;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.maps.SupportMapFragment;

/**
 * A map fragment whose view is wrapped in a FrameLayout: the map view (mOriginalContentView) under a
 * transparent view on top (mTouchView). Every touch on the wrapper reaches mTouchView first; it does
 * not consume it, so the map still gets it. Callers can also dispatch events into both views.
 */
public class ScrollableSupportMapFragment extends SupportMapFragment {

    public View mOriginalContentView;
    public View mTouchView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        mOriginalContentView = super.onCreateView(inflater, parent, savedInstanceState);
        mTouchView = new View(getActivity());
        FrameLayout wrapper = new FrameLayout(getActivity());
        wrapper.addView(mOriginalContentView);
        wrapper.addView(mTouchView);
        return wrapper;
    }
}
