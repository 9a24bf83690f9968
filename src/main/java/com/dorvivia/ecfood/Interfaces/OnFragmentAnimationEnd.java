/*
 * Callback with no arguments, signalling that a fragment animation ended.
 */
package com.dorvivia.ecfood.Interfaces;

public interface OnFragmentAnimationEnd {
	public void onAnimationEnd();
}
