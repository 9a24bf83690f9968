package com.dorvivia.ecfood.CustomViews;

import android.view.ViewGroup;

import com.dorvivia.ecfood.CustomClasses.CustomDurationViewDragHelper;

/**
 * The drag helper of StyleableSwitchDraLayout: the same helper as CustomDurationViewDragHelper,
 * under the name the switch uses (its nested Callback is inherited).
 */
public class StyleableSwitchHelper extends CustomDurationViewDragHelper {

    private StyleableSwitchHelper(ViewGroup forParent, float sensitivity, Callback cb) {
        super(forParent, sensitivity, cb);
    }

    public static StyleableSwitchHelper create(ViewGroup forParent, float sensitivity, Callback cb) {
        return new StyleableSwitchHelper(forParent, sensitivity, cb);
    }
}
