/*
 * Callback with no arguments, invoked for a click on a ripple view.
 */
package com.dorvivia.ecfood.Interfaces;

public interface RippleViewClicked {
	void onClick();
}
