/*
 * Callback receiving a clicked button code and a restaurant id.
 */
package com.dorvivia.ecfood.Interfaces;

public interface OnRecommendedClick {
	public void onButtonClick(int clickedButton, int restaurante_id);
}
