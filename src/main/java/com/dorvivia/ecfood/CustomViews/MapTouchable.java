package com.dorvivia.ecfood.CustomViews;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.dorvivia.ecfood.CustomClasses.ScrollableSupportMapFragment;

/**
 * A map fragment that tells its listener when the map is touched (e.g. so an enclosing ScrollView
 * stops intercepting the gesture). The touch itself still goes on to the map.
 */
public class MapTouchable extends ScrollableSupportMapFragment {

    public interface OnTouchListener {
        void onTouch();
    }

    private OnTouchListener listener;

    public void setListener(OnTouchListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View wrapper = super.onCreateView(inflater, parent, savedInstanceState);
        mTouchView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (listener != null) listener.onTouch();
                return false;
            }
        });
        return wrapper;
    }
}
