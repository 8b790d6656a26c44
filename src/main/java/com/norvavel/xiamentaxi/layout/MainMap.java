/*
 * Holds a Tencent map view that is created in code and placed in the inflated layout's container,
 * with rotate and tilt gestures off, the traffic layer on, several info windows allowed at once
 * and info window views supplied by TomTMap. setMyMarker draws a taxi icon at the current position
 * and heading read from TomService's static geolocation, removing the marker it placed before so
 * only one such marker stays on the map.
 */
package com.norvavel.xiamentaxi.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.LinearLayoutCompat;

import com.tencent.tencentmap.mapsdk.maps.MapView;
import com.tencent.tencentmap.mapsdk.maps.TencentMap;
import com.tencent.tencentmap.mapsdk.maps.model.Marker;
import com.norvavel.xiamentaxi.R;
import com.norvavel.xiamentaxi.service.TomService;
import com.norvavel.xiamentaxi.tom.TomTMap;

public class MainMap extends RelativeLayout {

    private final String TAG = "MainMap";
    private Context mContext;
    private View rootView;
    private MapView mapView;
    private TencentMap mTencentMap;
    private Marker myMarker;

    public MainMap(Context context, AttributeSet attrs) {
        super(context, attrs);

        mContext = context;

        rootView = LayoutInflater.from(context).inflate(
                R.layout.fragment_main_map,
                this, true);

        initView();
    }

    private void initView() {
        // The MapView is built here instead of in the XML and added into map_container, and
        // mTencentMap comes from it for all later settings and markers.
        mapView = new MapView(mContext);
        LinearLayoutCompat map_container = rootView.findViewById(R.id.map_container);
        map_container.addView(mapView);
        mTencentMap = mapView.getMap();
        mTencentMap.enableMultipleInfowindow(true);
        mTencentMap.getUiSettings().setRotateGesturesEnabled(false);
        mTencentMap.getUiSettings().setTiltGesturesEnabled(false);
        mTencentMap.setTrafficEnabled(true);

        mTencentMap.setInfoWindowAdapter(new TencentMap.InfoWindowAdapter() {
            @Override
            public View getInfoWindow(Marker marker) {
                // The whole info window view for any marker comes from TomTMap, built from that
                // marker.
                return TomTMap.createInfoWindow(mContext, marker);
            }

            @Override
            public View getInfoContents(Marker marker) {
                View v = View.inflate(mContext, R.layout.tom_map_info_window_start, null);
                return v;
            }
        });
    }

    public void setMyMarker() {
        // Removing the old marker first keeps repeated calls from stacking taxi icons on the map.
        if (myMarker != null) {
            myMarker.remove();
        }
        // Needs TomService.mTencentGeoLocation and its location to be non-null when called; the
        // heading is read as a double and cast to float for the marker.
        myMarker = TomTMap.createMarker(
                mContext,
                mTencentMap,
                TomService.mTencentGeoLocation.getLocation().getLatitude(),
                TomService.mTencentGeoLocation.getLocation().getLongitude(),
                R.drawable.icon_taxi,
                50,
                100,
                (float) TomService.mTencentGeoLocation.getLocation().getDirection()
        );
    }

}
