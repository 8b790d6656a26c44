// Stand-in for the Tencent navigation SDK's NaviPoi: a route stop in degrees.
package com.tencent.map.navi.data;

public class NaviPoi {

    final double lat;
    final double lng;

    public NaviPoi(double lat, double lng) {
        this.lat = lat;
        this.lng = lng;
    }

    public void setPoiName(String name) {
    }
}
