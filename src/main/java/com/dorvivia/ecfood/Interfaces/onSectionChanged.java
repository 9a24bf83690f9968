/*
 * Callback receiving the position of the newly selected section.
 */
package com.dorvivia.ecfood.Interfaces;

public interface onSectionChanged {
	void SectionChanged(int position);
}
