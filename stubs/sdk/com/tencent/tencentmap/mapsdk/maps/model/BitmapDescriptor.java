// Stand-in for the Tencent Map SDK's BitmapDescriptor: a marker icon, which the stand-in map doesn't draw.
package com.tencent.tencentmap.mapsdk.maps.model;

public class BitmapDescriptor {

    BitmapDescriptor() {
    }
}
