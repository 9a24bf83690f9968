// Stand-in for com.balysv.materialmenu.MaterialMenuIcon (material-menu library); not the real one,
// which no registry serves. Puts a MaterialMenuDrawable as the activity's action-bar home icon
// (home enabled, so taps arrive as android.R.id.home) and switches it; the state survives through
// the saved-instance Bundle.
package com.balysv.materialmenu;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;

public class MaterialMenuIcon {
    private static final String STATE_KEY = "material_menu_icon_state";

    private final MaterialMenuDrawable drawable;

    public MaterialMenuIcon(Activity activity, int color, MaterialMenuDrawable.Stroke stroke) {
        drawable = new MaterialMenuDrawable(activity, color, stroke);
        ActionBar actionBar = activity.getActionBar();
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setIcon(drawable);
    }

    public void setState(MaterialMenuDrawable.IconState state) {
        drawable.setIconState(state);
    }

    /** The real one animates into the state; here it is switched at once. */
    public void animatePressedState(MaterialMenuDrawable.IconState state) {
        drawable.setIconState(state);
    }

    public void setTransformationOffset(MaterialMenuDrawable.AnimationState animationState, float offset) {
        drawable.setTransformationOffset(animationState, offset);
    }

    public void syncState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            drawable.setIconState(MaterialMenuDrawable.IconState.valueOf(savedInstanceState.getString(STATE_KEY)));
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        outState.putString(STATE_KEY, drawable.getIconState().name());
    }
}
