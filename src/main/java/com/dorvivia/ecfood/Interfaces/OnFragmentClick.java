/*
 * Callback receiving an int code identifying which button was clicked.
 */
package com.dorvivia.ecfood.Interfaces;

public interface OnFragmentClick {
	public void onButtonClick(int clickedButton);
}
