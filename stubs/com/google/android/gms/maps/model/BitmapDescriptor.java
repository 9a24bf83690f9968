// Stand-in for com.google.android.gms.maps.model.BitmapDescriptor of the old Google Maps Android
// API; not the real library. It keeps the bitmap, which the stand-in map draws as the marker icon.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
    /** Stand-in only: the icon bitmap (the real class hides it). */
    public final Bitmap bitmap;

    BitmapDescriptor(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
