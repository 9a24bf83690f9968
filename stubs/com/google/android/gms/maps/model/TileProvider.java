// Stand-in for com.google.android.gms.maps.model.TileProvider of the old Google Maps Android API;
// not the real library. Implemented by android-maps-utils 0.3.4's HeatmapTileProvider.
package com.google.android.gms.maps.model;

public interface TileProvider {
    Tile NO_TILE = new Tile(-1, -1, null);

    Tile getTile(int x, int y, int zoom);
}
