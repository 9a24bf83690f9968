// Stand-in for com.google.android.gms.maps.model.Tile of the old Google Maps Android API; not the
// real library. Only the constructor android-maps-utils 0.3.4 (HeatmapTileProvider) calls.
package com.google.android.gms.maps.model;

public final class Tile {
    public final int width;
    public final int height;
    public final byte[] data;

    public Tile(int width, int height, byte[] data) {
        this.width = width;
        this.height = height;
        this.data = data;
    }
}
