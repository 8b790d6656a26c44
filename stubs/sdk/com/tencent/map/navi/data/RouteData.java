// Stand-in for the Tencent navigation SDK's RouteData: straight legs through the stops, the distance in metres along
// the great circle and the time in whole minutes at 30 km/h (at least 1).
package com.tencent.map.navi.data;

import com.tencent.tencentmap.mapsdk.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class RouteData {

    private static final double EARTH_RADIUS = 6371000;
    private final List<LatLng> points = new ArrayList<>();
    private final int distance;
    private final int time;

    public RouteData(List<NaviPoi> stops) {
        double metres = 0;
        for (NaviPoi stop : stops) {
            LatLng point = new LatLng(stop.lat, stop.lng);
            if (!points.isEmpty())
                metres += greatCircle(points.get(points.size() - 1), point);
            points.add(point);
        }
        distance = (int) Math.round(metres);
        time = Math.max(1, Math.round(distance / 500f));
    }

    private static double greatCircle(LatLng a, LatLng b) {
        double lat1 = Math.toRadians(a.getLatitude()), lat2 = Math.toRadians(b.getLatitude());
        double dLat = lat2 - lat1, dLng = Math.toRadians(b.getLongitude() - a.getLongitude());
        double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * EARTH_RADIUS * Math.asin(Math.sqrt(h));
    }

    /** Metres. */
    public int getDistance() {
        return distance;
    }

    /** Minutes. */
    public int getTime() {
        return time;
    }

    public List<LatLng> getRoutePoints() {
        return points;
    }
}
