/*
 * Callback receiving a support-library Fragment that has been removed.
 */
package com.dorvivia.ecfood.Interfaces;

import android.support.v4.app.Fragment;

public interface OnFragmentRemoved {
	public void fragmentRemoved(Fragment frag);
}
