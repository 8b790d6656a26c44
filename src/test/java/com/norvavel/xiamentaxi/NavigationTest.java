/*
 * Checks that NavigationActivity routes from the car's current fix, read from TomService's static
 * location, to the destination given in its extras. The fix is set before the activity starts and
 * cleared after each test, so it does not leak into other tests.
 */
package com.norvavel.xiamentaxi;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.norvavel.xiamentaxi.service.TomService;
import com.tencent.map.fusionlocation.model.TencentGeoLocation;
import com.tencent.map.navi.car.CarNaviView;
import com.tencent.tencentmap.mapsdk.maps.model.LatLng;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

public class NavigationTest extends AppTest {
    @After
    public void unlocate() {
        TomService.mTencentGeoLocation = null;
    }

    // Navigation starts on a route from the car's fix to the point given in the extras
    @Test
    public void navigationStartsOnTheRouteToTheGivenPoint() {
        TomService.mTencentGeoLocation = new TencentGeoLocation(24.48, 118.09, 0, "厦门站");
        // The destination coordinates travel as strings, the scene as an int.
        Intent intent = new Intent(context, NavigationActivity.class).putExtra("mNaviScene", 1)
                .putExtra("destName", "厦门北站").putExtra("destLat", "24.64").putExtra("destLng", "118.07");
        NavigationActivity navigation = Robolectric.buildActivity(NavigationActivity.class, intent).setup().get();
        List<LatLng> route = ((CarNaviView) navigation.findViewById(R.id.navi_view)).getNaviRoute().getRoutePoints();
        // The route's first point is the fix and its last the destination, to within rounding.
        assertEquals(24.48, route.get(0).getLatitude(), 1e-9);
        assertEquals(24.64, route.get(route.size() - 1).getLatitude(), 1e-9);
        assertEquals(118.07, route.get(route.size() - 1).getLongitude(), 1e-9);
    }
}
