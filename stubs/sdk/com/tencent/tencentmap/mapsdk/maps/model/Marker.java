// Stand-in for the Tencent Map SDK's Marker: a point with a title and snippet; the map that adds it supplies its
// info window and removal.
package com.tencent.tencentmap.mapsdk.maps.model;

public abstract class Marker {

    private final LatLng position;
    private final String title;
    private final String snippet;

    protected Marker(MarkerOptions options) {
        position = options.position;
        title = options.title;
        snippet = options.snippet;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    public abstract void showInfoWindow();

    public abstract void hideInfoWindow();

    public abstract void remove();
}
