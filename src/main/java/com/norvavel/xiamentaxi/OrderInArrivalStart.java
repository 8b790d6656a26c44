package com.norvavel.xiamentaxi;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.content.ContextCompat;

import com.alibaba.fastjson.JSONObject;
import com.tencent.map.navi.data.RouteData;
import com.tencent.tencentmap.mapsdk.maps.CameraUpdate;
import com.tencent.tencentmap.mapsdk.maps.CameraUpdateFactory;
import com.tencent.tencentmap.mapsdk.maps.MapView;
import com.tencent.tencentmap.mapsdk.maps.TencentMap;
import com.tencent.tencentmap.mapsdk.maps.model.CameraPosition;
import com.tencent.tencentmap.mapsdk.maps.model.LatLng;
import com.tencent.tencentmap.mapsdk.maps.model.LatLngBounds;
import com.tencent.tencentmap.mapsdk.maps.model.Marker;
import com.tencent.tencentmap.mapsdk.maps.model.Polyline;
import com.tencent.tencentmap.mapsdk.maps.model.PolylineOptions;
import com.norvavel.xiamentaxi.layout.TomConfirm;
import com.norvavel.xiamentaxi.service.TomService;
import com.norvavel.xiamentaxi.tom.TomHttp;
import com.norvavel.xiamentaxi.tom.TomOrderPage;
import com.norvavel.xiamentaxi.tom.TomTMap;
import com.norvavel.xiamentaxi.tom.TomTime;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Driver-side screen for an order whose server status equals myOrderStatus. onResume loads the
 * order by its cid, fills in the addresses and draws the driver's route to the pickup point.
 * Buttons confirm the pickup or cancel the order, and broadcasts move the taxi and passenger
 * markers or reveal a cancellation notice. Whenever the server reports another status, checkOrder
 * hands the order to TomOrderPage instead of drawing it.
 */
public class OrderInArrivalStart extends AppCompatActivity {

    private MapView mapView;
    private Context activityContext;
    private Marker myMarker;
    private TencentMap mTencentMap;
    private MyBroadcastReceiver myBroadcastReceiver;
    private Marker startMarker;
    private Marker userMarker;
    private Polyline myToStartPolyline;
    /**
     * The only order status this screen displays; checkOrder compares every fetched status against
     * it and leaves for another page on any mismatch.
     */
    private final int myOrderStatus = 2;
    /**
     * Formatted by showStartAndEndPoint from the first route returned, then shown in the pickup
     * marker's info window together with the duration below.
     */
    private String myToStartDistance;
    private String myToStartDuration;
    /**
     * Null until the first successful checkOrder; the cancel, pickup, support, navigation and call
     * actions all return early while it is null.
     */
    private JSONObject orderData;
    private TomConfirm tom_confirm;
    private TomConfirm tom_confirm_cancel;
    /**
     * Replaced in onCreate by the intent extra, which is null if the launching screen did not
     * supply it; it is sent as the cid when querying the order.
     */
    private String order_cid = "";

    /**
     * Last passenger position from a "userLocation" broadcast, parsed JSON read through its lat
     * and lng keys; stays null until one arrives.
     */
    JSONObject userLocation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_in_arrivalstart);
        // Keeps the display awake while this screen is showing.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        activityContext = this;
        initMapView();
        initReceiver();
        initClick();
        initConfirmButton();
        // Read after the setup calls, which works because nothing uses it until checkOrder runs
        // from onResume, after onCreate.
        order_cid = getIntent().getStringExtra("order_cid");
    }

    /**
     * Fetches the order and either redirects or refreshes the screen; it runs on every onResume,
     * on the refresh button and after each successful cancel or pickup request, so the view
     * follows the server status.
     */
    private void checkOrder() {
        // The overlay shown here is hidden again in complete().
        findViewById(R.id.loading_box).setVisibility(View.VISIBLE);
        HashMap<String, Object> params = new HashMap<>();
        params.put("cid", order_cid);
        TomHttp.post(getApplicationContext(), "/driver/CheckOrderByCid", params, new TomHttp.postInterface() {
            @Override
            public void success(String response) {
                JSONObject jsonObject = JSONObject.parseObject(response);
                // Expects the order under data.order; orderData is replaced wholesale, so later
                // button handlers see the newest copy.
                orderData = jsonObject.getJSONObject("data").getJSONObject("order");
                int status = orderData.getInteger("status");
                // Any other status means this screen no longer applies, so the order is passed on
                // together with this class as the source page.
                if (myOrderStatus != status) {
                    TomOrderPage.goOrderInService(orderData, activityContext, OrderInArrivalStart.class);
                    return;
                }
                AppCompatTextView orderTypeBox = findViewById(R.id.order_type_box);
                AppCompatTextView startTextView = findViewById(R.id.start_textview);
                LinearLayoutCompat end_box = findViewById(R.id.end_box);
                AppCompatTextView endTextview = findViewById(R.id.end_textview);
                orderTypeBox.setText(orderData.getString("typeName"));
                startTextView.setText(orderData.getString("startTitle"));
                String endLat = orderData.getString("endLat");
                String endTitle = orderData.getString("endTitle");
                // When endLat is the empty string, a fixed placeholder label is shown instead of
                // endTitle.
                endTextview.setText("".equals(endLat) ? "未指定" : endTitle);
                // The cast assumes order_type is present and an integer.
                int order_type = (int) orderData.get("order_type");
                // these order types have no destination section
                if (2 == order_type || 5 == order_type)
                    end_box.setVisibility(View.GONE);
                showStartAndEndPoint();
            }

            @Override
            public void fail(String errorText) {
                // A failed lookup closes the screen, since there is no order to show.
                Toast.makeText(activityContext, errorText, Toast.LENGTH_SHORT).show();
                finish();
            }

            @Override
            public void login() {
                goLogin();
            }

            @Override
            public void complete() {
                findViewById(R.id.loading_box).setVisibility(View.GONE);
            }
        });
    }

    /**
     * Draws the driver's road route to the pickup point: parses the start coordinates, asks
     * TomTMap for routes from the service's last location, then places the pickup marker and a
     * dashed line and fits the camera. No destination marker is drawn here.
     */
    private void showStartAndEndPoint() {
        float startLat;
        float startLng;
        try {
            startLat = Float.parseFloat(orderData.getString("startLat"));
            startLng = Float.parseFloat(orderData.getString("startLng"));
        } catch (Exception e) {
            return;
        }
        // Without a location fix from the service there is no route origin, so nothing is drawn.
        if (TomService.mTencentGeoLocation == null) return;
        TomTMap.getDistance(getApplicationContext(), (float) TomService.mTencentGeoLocation.getLocation().getLatitude(), (float) TomService.mTencentGeoLocation.getLocation().getLongitude(), startLat, startLng, routeDataList -> {
            // An empty route list leaves the previous marker and line untouched.
            if (routeDataList.size() == 0) {
                return;
            }
            RouteData routeData = routeDataList.get(0);
            myToStartDistance = TomTMap.distanceToDistanceStr(routeData.getDistance());
            // The route time is multiplied by 60 before formatting, so a value of 12 reaches
            // secondConvertHourMin as 720.
            myToStartDuration = TomTime.secondConvertHourMin((long) routeData.getTime() * 60);
            initStartMarker(startLat, startLng, myToStartDistance, myToStartDuration);
            List<LatLng> routePoints = routeData.getRoutePoints();
            PolylineOptions polylineOptions = new PolylineOptions()
                    .addAll(routePoints)
                    .color(getResources().getColor(R.color.black))
                    .width(15f);
            // Alternating 15 drawn and 10 blank makes the line dashed.
            List<Integer> dashPattern = new ArrayList<>();
            dashPattern.add(15);
            dashPattern.add(10);
            polylineOptions.pattern(dashPattern);
            // Removing the previous line first keeps each refresh from stacking another polyline
            // on the map.
            if (null != myToStartPolyline) myToStartPolyline.remove();
            myToStartPolyline = mTencentMap.addPolyline(polylineOptions);
            // A route of one point or none has no area to fit, so the camera centres on the pickup
            // point; otherwise the bounds of all route points are fitted with 100 of padding on
            // each side.
            if (routePoints.size() <= 1) {
                TomTMap.moveMapTo(mTencentMap, startLat, startLng);
            } else {
                CameraUpdate update = CameraUpdateFactory.newLatLngBoundsRect(new LatLngBounds.Builder().include(routePoints).build(), 100, 100, 100, 100);
                mTencentMap.moveCamera(update);
            }
        });
    }

    /**
     * finish() drops this screen, so Back from the login page does not return to it.
     */
    private void goLogin() {
        Intent intent = new Intent(activityContext, LoginActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Wires the pickup overlay (tom_confirm) and the cancel overlay (tom_confirm_cancel). Cancel,
     * background tap and confirm all hide the overlay; only confirm goes on to send the request.
     */
    private void initConfirmButton() {
        tom_confirm = findViewById(R.id.tom_confirm);
        tom_confirm.setOnClickListner(new TomConfirm.OnClickListner() {
            @Override
            public void onCancel() {
                tom_confirm.setVisibility(View.GONE);
            }

            @Override
            public void onConfirm() {
                tom_confirm.setVisibility(View.GONE);
                confirmPick();
            }

            @Override
            public void onBgClick() {
                tom_confirm.setVisibility(View.GONE);
            }
        });
        tom_confirm_cancel = findViewById(R.id.tom_confirm_cancel);
        tom_confirm_cancel.setOnClickListner(new TomConfirm.OnClickListner() {
            @Override
            public void onCancel() {
                tom_confirm_cancel.setVisibility(View.GONE);
            }

            @Override
            public void onConfirm() {
                tom_confirm_cancel.setVisibility(View.GONE);
                cancelOrder();
            }

            @Override
            public void onBgClick() {
                tom_confirm_cancel.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Cancels by the order_cid field of the loaded order, not by the intent extra; on success
     * checkOrder re-reads the status so the screen can redirect if it changed.
     */
    private void cancelOrder() {
        if (orderData == null) return;
        findViewById(R.id.loading_box).setVisibility(View.VISIBLE);
        HashMap<String, Object> params = new HashMap<>();
        params.put("orderId", orderData.getString("order_cid"));
        TomHttp.post(getApplicationContext(), "/driver/CancelOrder", params, new TomHttp.postInterface() {
            @Override
            public void success(String response) {
                TomService.speak("取消订单成功");
                checkOrder();
            }

            @Override
            public void fail(String errorText) {
                // A failed cancel only shows the error and the screen stays, so the driver can try
                // again.
                Toast.makeText(activityContext, errorText, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void login() {
                goLogin();
            }

            @Override
            public void complete() {
                findViewById(R.id.loading_box).setVisibility(View.GONE);
            }
        });
    }

    /**
     * Reports the pickup to the server, then re-checks the order the same way cancelOrder does.
     */
    private void confirmPick() {
        if (orderData == null) return;
        findViewById(R.id.loading_box).setVisibility(View.VISIBLE);
        HashMap<String, Object> params = new HashMap<>();
        params.put("orderId", orderData.getString("order_cid"));
        TomHttp.post(getApplicationContext(), "/driver/ConfirmPick", params, new TomHttp.postInterface() {
            @Override
            public void success(String response) {
                TomService.speak("确认乘客上车成功");
                checkOrder();
            }

            @Override
            public void fail(String errorText) {
                Toast.makeText(activityContext, errorText, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void login() {
                goLogin();
            }

            @Override
            public void complete() {
                findViewById(R.id.loading_box).setVisibility(View.GONE);
            }
        });
    }

    private void initClick() {
        // With no companyConfig the pickup overlay is shown. Otherwise isShowPickedConfirmButton
        // decides: 1 shows the overlay, and any other value, including a missing key read as 0 by
        // getIntValue, confirms at once.
        findViewById(R.id.controll_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null == MainActivity.companyConfig) {
                    tom_confirm.setVisibility(View.VISIBLE);
                    return;
                }
                int isShowPickedConfirmButton = MainActivity.companyConfig.getIntValue("isShowPickedConfirmButton");
                if (1 == isShowPickedConfirmButton) {
                    tom_confirm.setVisibility(View.VISIBLE);
                } else {
                    confirmPick();
                }
            }
        });
        // activityContext holds this activity, so the cast succeeds.
        findViewById(R.id.back_button).setOnClickListener(view -> ((Activity) activityContext).finish());
        findViewById(R.id.fresh_button).setOnClickListener(view -> checkOrder());
        findViewById(R.id.cancel_button).setOnClickListener(view -> {
            tom_confirm_cancel.setVisibility(View.VISIBLE);
        });
        // Redraws the route from the service's current location without refetching the order.
        findViewById(R.id.fresh_location).setOnClickListener(view -> {
            showStartAndEndPoint();
        });
        // Until the order has loaded, the support, navigation and call buttons do nothing.
        findViewById(R.id.kefu_button).setOnClickListener(view -> {
            if (orderData == null) return;
            String kefuPhone = orderData.getString("kefu");
            callPhone(kefuPhone);
        });
        findViewById(R.id.navi_button).setOnClickListener(view -> {
            if (orderData == null) return;
            Intent intent = new Intent(activityContext, NavigationActivity.class);
            // The pickup title and coordinates are passed as the destination, as strings, along
            // with mNaviScene 1.
            intent.putExtra("mNaviScene", 1);
            intent.putExtra("destName", orderData.getString("startTitle"));
            intent.putExtra("destLat", orderData.getString("startLat"));
            intent.putExtra("destLng", orderData.getString("startLng"));
            startActivity(intent);
        });
        findViewById(R.id.contact_client).setOnClickListener(view -> {
            if (orderData == null) return;
            String phone = orderData.getString("userMobile");
            callPhone(phone);
        });
        findViewById(R.id.know_box).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * ACTION_DIAL opens the dialer with the number filled in and leaves placing the call to the
     * user, so no call permission is needed.
     */
    private void callPhone(String phone) {
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:" + phone));
        startActivity(intent);
    }


    /**
     * Creates the map in code and inserts it into map_container; the lifecycle methods below
     * forward to this MapView, which is why they check it for null.
     */
    private void initMapView() {
        mapView = new MapView(activityContext);
        LinearLayoutCompat mapContainer = findViewById(R.id.map_container);
        mapContainer.addView(mapView);
        mTencentMap = mapView.getMap();
        // Lets more than one info window stay open at once, so showing the pickup window does not
        // close another marker's window.
        mTencentMap.enableMultipleInfowindow(true);
        // With rotation and tilt gestures off, the map stays north-up and flat.
        mTencentMap.getUiSettings().setRotateGesturesEnabled(false);
        mTencentMap.getUiSettings().setTiltGesturesEnabled(false);
        mTencentMap.setInfoWindowAdapter(new TencentMap.InfoWindowAdapter() {

            @Override
            public View getInfoWindow(Marker marker) {
                return TomTMap.createInfoWindow(getApplicationContext(), marker);
            }

            @Override
            public View getInfoContents(Marker marker) {
                return View.inflate(getApplicationContext(), R.layout.tom_map_info_window_start, null);
            }
        });
        // The pickup info window is hidden while the camera moves and shown again once it settles.
        mTencentMap.setOnCameraChangeListener(new TencentMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {
                if (null != startMarker) startMarker.hideInfoWindow();
            }

            @Override
            public void onCameraChangeFinished(CameraPosition cameraPosition) {
                if (null != startMarker) startMarker.showInfoWindow();
            }
        });
    }

    /**
     * Redraws the taxi marker at the service's latest location, rotated to its direction; it runs
     * for each locationchange broadcast and replaces the previous marker rather than adding
     * another. It reads TomService.mTencentGeoLocation directly, so it relies on the service
     * having a fix when the broadcast arrives.
     */
    private void initMyMarker() {
        if (null != myMarker) myMarker.remove();
        myMarker = TomTMap.createMarker(
                getApplicationContext(),
                mTencentMap,
                TomService.mTencentGeoLocation.getLocation().getLatitude(),
                TomService.mTencentGeoLocation.getLocation().getLongitude(),
                R.drawable.icon_taxi,
                50,
                100,
                (float) TomService.mTencentGeoLocation.getLocation().getDirection()
        );
    }

    /**
     * Replaces the pickup marker with one titled from orderData's startTitle whose info text joins
     * distance and duration; orderData must already be loaded.
     */
    private void initStartMarker(double startLat, double startLng, String distance, String duration) {
        if (null != startMarker) startMarker.remove();
        String infoText = "距您" + distance + "，" + duration;
        startMarker = TomTMap.createMarker(
                getApplicationContext(),
                mTencentMap,
                startLat,
                startLng,
                orderData.getString("startTitle"),
                infoText,
                R.drawable.location_start,
                100,
                100,
                0);
    }

    /**
     * Does nothing until a passenger location has been received, then swaps the old passenger
     * marker for a new one.
     */
    private void initUserMarker() {
        if (null == userLocation) return;
        if (null != userMarker) userMarker.remove();
        userMarker = TomTMap.createMarker(
                getApplicationContext(),
                mTencentMap,
                userLocation.getFloat("lat"),
                userLocation.getFloat("lng"),
                R.drawable.user_orange,
                50, 50,
                0
        );
    }


    private void initReceiver() {
        myBroadcastReceiver = new MyBroadcastReceiver();
        // Registered as not exported, so only this app's broadcasts with this action reach the
        // receiver; the kind of event travels in the "action" extra.
        IntentFilter intentFilter = new IntentFilter("com.norvavel.yuzhan.action.Tomservice");
        ContextCompat.registerReceiver(this, myBroadcastReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (mapView != null) mapView.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume catches status changes made while the screen was hidden.
        checkOrder();
        if (mapView != null) mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mapView != null) mapView.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mapView != null) mapView.onStop();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (mapView != null) mapView.onRestart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mapView != null) {
            mapView.onDestroy();
        }
        // Unregistering here pairs with the registration in initReceiver, which always runs in
        // onCreate.
        if (myBroadcastReceiver != null) {
            unregisterReceiver(myBroadcastReceiver);
        }
    }

    /**
     * Dispatches broadcasts on their "action" extra; each value is checked separately, and unknown
     * values are ignored.
     */
    private class MyBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getStringExtra("action");
            if ("locationchange".equals(action)) {
                initMyMarker();
            }
            if ("orderCancelByUser".equals(action)) {
                // Only reveals the notice; the order data and map stay as they are.
                findViewById(R.id.cancelnotice_box).setVisibility(View.VISIBLE);
            }
            if ("userLocation".equals(action)) {
                // The "data" extra must be JSON with lat and lng keys for initUserMarker to read.
                String jsonStr = intent.getStringExtra("data");
                userLocation = JSONObject.parseObject(jsonStr);
                initUserMarker();
            }
        }
    }
}
