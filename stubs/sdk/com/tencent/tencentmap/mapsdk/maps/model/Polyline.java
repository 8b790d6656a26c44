// Stand-in for the Tencent Map SDK's Polyline: a line on the map that can be taken off it.
package com.tencent.tencentmap.mapsdk.maps.model;

public abstract class Polyline {

    public abstract void remove();
}
