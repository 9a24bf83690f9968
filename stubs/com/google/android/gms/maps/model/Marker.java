// Stand-in for com.google.android.gms.maps.model.Marker of the old Google Maps Android API; not the
// real library. A marker copies its options when added; changes redraw the map view it is on.
// equals/hashCode are Object's (identity), as android-maps-utils 0.3.4 relies on.
package com.google.android.gms.maps.model;

import android.view.View;

import java.util.List;

public final class Marker {
    private final List<Marker> markers;
    private final View mapView;
    private LatLng position;
    private final String title;
    private final String snippet;
    private BitmapDescriptor icon;
    private final boolean visible;

    /** Stand-in only: made by GoogleMap.addMarker, kept in the map's list and drawn by its view. */
    public Marker(MarkerOptions options, List<Marker> markers, View mapView) {
        this.markers = markers;
        this.mapView = mapView;
        position = options.position;
        title = options.title;
        snippet = options.snippet;
        icon = options.icon;
        visible = options.visible;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
        mapView.postInvalidate();
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    public boolean isVisible() {
        return visible;
    }

    /** Stand-in only: the icon the map view draws (null: a default pin). */
    public BitmapDescriptor getIcon() {
        return icon;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
        mapView.postInvalidate();
    }

    public void remove() {
        markers.remove(this);
        mapView.postInvalidate();
    }
}
