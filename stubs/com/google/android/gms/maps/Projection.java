// Stand-in for com.google.android.gms.maps.Projection of the old Google Maps Android API; not the
// real library. Only getVisibleRegion, which android-maps-utils 0.3.4 calls.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.VisibleRegion;

public final class Projection {
    private final VisibleRegion visibleRegion;

    Projection(VisibleRegion visibleRegion) {
        this.visibleRegion = visibleRegion;
    }

    public VisibleRegion getVisibleRegion() {
        return visibleRegion;
    }
}
