// Stand-in for the Tencent Map SDK's PolylineOptions: the stand-in map draws no lines, so the styling is only
// accepted.
package com.tencent.tencentmap.mapsdk.maps.model;

import java.util.List;

public class PolylineOptions {

    public PolylineOptions addAll(List<LatLng> points) {
        return this;
    }

    public PolylineOptions color(int color) {
        return this;
    }

    public PolylineOptions width(float width) {
        return this;
    }

    public PolylineOptions pattern(List<Integer> pattern) {
        return this;
    }

    public PolylineOptions lineCap(boolean lineCap) {
        return this;
    }

    public PolylineOptions borderColor(int color) {
        return this;
    }

    public PolylineOptions borderWidth(float width) {
        return this;
    }
}
