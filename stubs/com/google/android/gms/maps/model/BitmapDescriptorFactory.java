// Stand-in for com.google.android.gms.maps.model.BitmapDescriptorFactory of the old Google Maps
// Android API; not the real library. Only fromBitmap.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptorFactory {
    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromBitmap(Bitmap image) {
        return new BitmapDescriptor(image);
    }
}
