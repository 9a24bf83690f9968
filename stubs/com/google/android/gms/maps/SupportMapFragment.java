// Stand-in for com.google.android.gms.maps.SupportMapFragment of the old Google Maps Android API
// (getMap(), on support-v4's Fragment); not the real library, which no registry serves. Its view is
// the plain map view of GoogleMap; getMap() is null until that view exists, as with the real one.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SupportMapFragment extends Fragment {
    private GoogleMap map;

    public static SupportMapFragment newInstance() {
        return new SupportMapFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        map = new GoogleMap(inflater.getContext());
        return map.view;
    }

    public final GoogleMap getMap() {
        return map;
    }
}
