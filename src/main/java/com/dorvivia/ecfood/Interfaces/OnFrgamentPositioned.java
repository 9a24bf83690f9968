/*
 * Callback with no arguments, signalling that a fragment has been positioned.
 */
package com.dorvivia.ecfood.Interfaces;

public interface OnFrgamentPositioned {
	public void positioned();
}
