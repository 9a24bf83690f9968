/*
 * Callback receiving a city name when the city changes.
 */
package com.dorvivia.ecfood.Interfaces;

public interface OnCityChanged {
    void onCityChanged(String cityName);
}
