/*
 * Shows a Tencent map for the driver, with their own taxi marker and the taxis reported around the
 * map centre. onStart builds the broadcast receiver and the map once. Location broadcasts from
 * TomService redraw the own marker and centre the camera the first time. Every finished camera
 * move posts the new centre to /driver/ArroundCar and redraws the nearby taxi markers. The
 * TencentMap sits in a static field so the static moveCenterToCar can reach it, and each lifecycle
 * call is passed on to the MapView.
 */
package com.norvavel.xiamentaxi.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tencent.tencentmap.mapsdk.maps.MapView;
import com.tencent.tencentmap.mapsdk.maps.TencentMap;
import com.tencent.tencentmap.mapsdk.maps.model.CameraPosition;
import com.tencent.tencentmap.mapsdk.maps.model.Marker;
import com.norvavel.xiamentaxi.R;
import com.norvavel.xiamentaxi.service.TomService;
import com.norvavel.xiamentaxi.tom.TomHttp;
import com.norvavel.xiamentaxi.tom.TomTMap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MainMapFragment extends Fragment {

    /**
     * Static so that moveCenterToCar works without an instance; it stays null until initMapView
     * runs, which is why getArroundCar checks it before posting anything.
     */
    private static TencentMap mTencentMap;
    private View rootView;
    private MapView mapView;
    private Marker myMarker;
    private final String TAG = "MainMapFragment";
    private Context context;
    /**
     * Holds only the nearby taxi markers and never myMarker, so emptying it on each reply leaves
     * the driver's own marker on the map.
     */
    private final List<Marker> arroundCarMarkerList = new ArrayList<>();
    /**
     * Becomes true on the first location broadcast; after that, broadcasts still move the own
     * marker but no longer pull the camera back to the car.
     */
    private boolean isInitLocation=false;
    private MyBroadcastReceiver myBroadcastReceiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater,  ViewGroup container,  Bundle savedInstanceState) {
        rootView=inflater.inflate(R.layout.fragment_main_map, container, false);
        return rootView;
    }

    @Override
    public void onAttach( Context context) {
        super.onAttach(context);
        this.context=context;

    }

    @Override
    public void onStart() {
        super.onStart();
        // mapView doubles as the init flag, so the receiver and map are created once per fragment
        // instance even though onStart runs on every return to the screen. The receiver is
        // registered before the map exists, but broadcasts are delivered on the main thread only
        // after onStart returns, and by then initMapView has set mTencentMap.
        if (mapView==null){
            initReceiver();
            initMapView();
        }
        if (mapView!=null)
            mapView.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mapView!=null)
            mapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mapView!=null)
            mapView.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mapView!=null)
            mapView.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mapView!=null)
            mapView.onDestroy();
        // Releases the receiver registered in initReceiver; the activity check avoids calling
        // through a null host.
        if (myBroadcastReceiver!=null&&getActivity()!=null)
            getActivity().unregisterReceiver(myBroadcastReceiver);
    }

    /**
     * Old taxi markers are removed when a reply arrives, so each reply replaces the set rather
     * than adding to it, also when two camera stops are answered one after the other.
     */
    private void getArroundCar(double lat,double lng) {
        if (mTencentMap == null)
            return;

        // The body is the camera target, for example {lat: 24.48, lng: 118.09} when the map
        // settles there.
        HashMap<String,Object> map = new HashMap<>();
        map.put("lat", lat);
        map.put("lng", lng);

        TomHttp.post(getContext(), "/driver/ArroundCar", map, new TomHttp.postInterface() {
            @Override
            public void login() {

            }
            @Override
            public void fail(String result) {

            }

            @Override
            public void success(String result) {
                JSONObject json = JSONObject.parseObject(result);
                // data is read as an array of objects, each carrying lat, lng, bearing and
                // vehicleNo, which become one marker each.
                JSONArray json_array = json.getJSONArray("data");
                for (int i = 0; i < arroundCarMarkerList.size(); i++) {
                    arroundCarMarkerList.get(i).remove();
                }
                arroundCarMarkerList.clear();
                for (int i = 0; i < json_array.size(); i++) {
                    double lat=json_array.getJSONObject(i).getDouble("lat");
                    double lng=json_array.getJSONObject(i).getDouble("lng");
                    float bearing=json_array.getJSONObject(i).getFloat("bearing");
                    String vehicleNo=json_array.getJSONObject(i).getString("vehicleNo");
                    Marker marker=TomTMap.createMarker(context,mTencentMap, lat, lng, R.drawable.icon_taxi_trans,50, 100,bearing,vehicleNo);
                    // Every taxi can keep its window open at the same time because initMapView
                    // enabled multiple info windows.
                    marker.showInfoWindow();
                    arroundCarMarkerList.add(marker);
                }
            }

            @Override
            public void complete() {

            }

        });

    }

    private void initReceiver() {
        myBroadcastReceiver=new MyBroadcastReceiver();
        // Only intents with this action reach onReceive; which event it is comes from the action
        // extra.
        IntentFilter filter=new IntentFilter("com.norvavel.yuzhan.action.Tomservice");
        context.registerReceiver(myBroadcastReceiver,filter);
    }

    private class MyBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action=intent.getStringExtra("action");

            // Only locationchange is handled, and any other extra is ignored. For example, the
            // first such broadcast redraws the marker and centres the camera; the second only
            // redraws the marker.
            if ("locationchange".equals(action)) {
                initMyMarker();
                if (!isInitLocation)
                    moveCenterToCar();
                isInitLocation=true;

            }
        }
    }

    /**
     * Returns without moving until TomService has a location; otherwise it centres the shared map
     * on that location's latitude and longitude.
     */
    public static void moveCenterToCar() {
        if(TomService.mTencentGeoLocation==null)
            return;
        TomTMap.moveMapTo(mTencentMap, TomService.mTencentGeoLocation.getLocation().getLatitude(),TomService.mTencentGeoLocation.getLocation().getLongitude());
    }

    public void initMapView() {
        mapView=new MapView(context);
        LinearLayoutCompat box=rootView.findViewById(R.id.map_container);
        box.addView(mapView);
        mTencentMap=mapView.getMap();
        mTencentMap.getUiSettings().setRotateGesturesEnabled(false);
        mTencentMap.getUiSettings().setTiltGesturesEnabled(false);
        mTencentMap.setTrafficEnabled(true);
        mTencentMap.setOnCameraChangeListener(new TencentMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {

            }

            @Override
            public void onCameraChangeFinished(CameraPosition cameraPosition) {
                double lat=cameraPosition.target.getLatitude();
                double lng=cameraPosition.target.getLongitude();
                getArroundCar(lat,lng);
            }
        });

        mTencentMap.enableMultipleInfowindow(true);
        mTencentMap.setInfoWindowAdapter(new TencentMap.InfoWindowAdapter() {
            @Override
            public View getInfoWindow(Marker marker) {
                View infoWindow=TomTMap.createInfoWindow(context,marker);
                return infoWindow;
            }

            @Override
            public View getInfoContents(Marker marker) {
                View infoContent = View.inflate(context,R.layout.tom_map_info_window_arroudcar, null);
                return infoContent;
            }
        });

    }

    private void initMyMarker() {
        // The previous own marker is removed first, so each location update leaves exactly one own
        // marker on the map.
        if (myMarker!=null)
            myMarker.remove();

        // Requires TomService.mTencentGeoLocation to be set, and it is reached only through a
        // locationchange broadcast. The location's direction is cast to float to turn the icon.
        myMarker=TomTMap.createMarker(context,mTencentMap, TomService.mTencentGeoLocation.getLocation().getLatitude(),TomService.mTencentGeoLocation.getLocation().getLongitude(), R.drawable.icon_taxi,50, 100,(float) TomService.mTencentGeoLocation.getLocation().getDirection());

    }

}
