/*
 * Callback receiving the GMRecommended product that was removed.
 */
package com.dorvivia.ecfood.Interfaces;

import com.dorvivia.ecfood.GustappModels.GMRecommended;

public interface OnProductRemoved {
	public void productRemoved(GMRecommended product);
}
