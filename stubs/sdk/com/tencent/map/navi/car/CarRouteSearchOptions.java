// Stand-in for the Tencent navigation SDK's CarRouteSearchOptions: the stand-in's routes are straight legs, so the
// options change nothing.
package com.tencent.map.navi.car;

public class CarRouteSearchOptions {

    public static CarRouteSearchOptions create() {
        return new CarRouteSearchOptions();
    }

    public CarRouteSearchOptions naviScene(int scene) {
        return this;
    }
}
