// Stand-in for com.google.android.gms.maps.UiSettings of the old Google Maps Android API; not the
// real library. It keeps the flags the app sets; the plain stand-in map draws no controls.
package com.google.android.gms.maps;

public final class UiSettings {
    boolean compassEnabled = true;
    boolean zoomControlsEnabled = true;
    boolean myLocationButtonEnabled = true;
    boolean mapToolbarEnabled = true;

    public void setCompassEnabled(boolean enabled) {
        compassEnabled = enabled;
    }

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButtonEnabled = enabled;
    }

    public void setMapToolbarEnabled(boolean enabled) {
        mapToolbarEnabled = enabled;
    }
}
