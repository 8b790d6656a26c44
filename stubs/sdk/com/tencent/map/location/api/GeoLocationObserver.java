// Stand-in for the Tencent fusion-location SDK's observer of location fixes.
package com.tencent.map.location.api;

import com.tencent.map.fusionlocation.model.TencentGeoLocation;

public interface GeoLocationObserver {

    void onGeoLocationChanged(TencentGeoLocation location);
}
