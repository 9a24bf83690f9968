/*
 * Callback for back presses, given the activity and returning a boolean.
 */
package com.dorvivia.ecfood.Interfaces;

import android.app.Activity;

public interface OnBackPressed {
	public boolean onBackPressed(Activity context);
}
