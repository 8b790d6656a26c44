// Stand-in for the Tencent Map SDK's UiSettings: the stand-in map takes no gestures, so these only accept the call.
package com.tencent.tencentmap.mapsdk.maps;

public class UiSettings {

    UiSettings() {
    }

    public void setRotateGesturesEnabled(boolean enabled) {
    }

    public void setTiltGesturesEnabled(boolean enabled) {
    }
}
