// Stand-in for com.google.android.gms.maps.model.VisibleRegion of the old Google Maps Android API;
// not the real library. Only latLngBounds, which android-maps-utils 0.3.4 reads.
package com.google.android.gms.maps.model;

public final class VisibleRegion {
    public final LatLngBounds latLngBounds;

    public VisibleRegion(LatLngBounds latLngBounds) {
        this.latLngBounds = latLngBounds;
    }
}
