/*
 * Callback receiving the index of a clicked banner.
 */
package com.dorvivia.ecfood.Interfaces;

public interface OnBannerClick {
	public void onBannerClick(int index);
}
