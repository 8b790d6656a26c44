// Stand-in for the Tencent Map SDK's MyLocationStyle: the stand-in map draws no location dot, so the style is only
// accepted.
package com.tencent.tencentmap.mapsdk.maps.model;

public class MyLocationStyle {

    public MyLocationStyle myLocationType(int type) {
        return this;
    }

    public MyLocationStyle fillColor(int color) {
        return this;
    }

    public MyLocationStyle icon(BitmapDescriptor icon) {
        return this;
    }
}
