// Stand-in for the Tencent fusion-location SDK's FusionGeoLocationAdapter: hands each observer Android's GPS fixes,
// with Android's Geocoder address.
package com.tencent.map.location.core;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.tencent.map.fusionlocation.model.TencentGeoLocation;
import com.tencent.map.location.api.GeoLocationObserver;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FusionGeoLocationAdapter {

    private final Context context;
    private final LocationManager locationManager;
    private final Map<GeoLocationObserver, LocationListener> listeners = new HashMap<>();

    private FusionGeoLocationAdapter(Context context) {
        this.context = context;
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * A new adapter each time, over the context's own LocationManager.
     */
    public static FusionGeoLocationAdapter getInstance(Context context) {
        return new FusionGeoLocationAdapter(context);
    }

    /**
     * Asks for GPS updates every interval milliseconds, delivered on the main looper.
     */
    public void addLocationObserver(GeoLocationObserver observer, long interval) {
        LocationListener listener = location -> observer.onGeoLocationChanged(new TencentGeoLocation(
                location.getLatitude(), location.getLongitude(), location.getBearing(), addressOf(location)));
        listeners.put(observer, listener);
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, interval, 0f, listener, Looper.getMainLooper());
    }

    public void removeLocationObserver(GeoLocationObserver observer) {
        locationManager.removeUpdates(listeners.remove(observer));
    }

    private String addressOf(Location location) {
        try {
            List<Address> found = new Geocoder(context).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            if (found != null && !found.isEmpty() && found.get(0).getAddressLine(0) != null)
                return found.get(0).getAddressLine(0);
        } catch (Exception e) {
            // No geocoder answer: the address stays empty.
        }
        return "";
    }
}
