/*
 * Shows a driver one order in the phase before pickup and keeps it in step with the server. Each
 * time the page resumes it fetches the order named by the launching intent's cid, fills the page
 * from it, and draws a dashed route from the driver's current location to the start point. If the
 * server reports any status other than the one this page handles, TomOrderPage opens the page for
 * that status instead. A broadcast receiver fed by TomService moves the driver and user markers
 * and can reveal a cancellation notice. Arrival confirmation and cancellation pass through
 * optional confirmation dialogs, post to the server and then fetch the order again so the page
 * follows the new status.
 */
package com.norvavel.xiamentaxi;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import com.norvavel.xiamentaxi.tom.TomUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OrderInTaking extends AppCompatActivity {
    /**
     * The only order status this page displays; checkOrder hands any other fetched status to
     * TomOrderPage without filling the views.
     */
    private final int myOrderStatus = 1;
    private final String TAG = "OrderInTaking";
    /**
     * Read from the launching intent in onCreate and sent as "cid" by checkOrder; cancel and
     * confirm requests use the order_cid inside orderData instead.
     */
    private String order_cid = "";
    private MapView mapView;
    private TencentMap mTencentMap;
    /**
     * Each marker is kept so its previous copy can be removed before a new one is created, leaving
     * at most one of each on the map; the camera listener also toggles startMarker's info window.
     */
    private Marker myMarker,startMarker;
    private TomConfirm tom_confirm,tom_confirm_cancel;
    /**
     * Null until the first successful fetch; cancelOrder, confirmArrival and several buttons do
     * nothing while it is null.
     */
    private JSONObject orderData;
    private Context activityContext;
    private MyBroadcastReceiver myBroadcastReceiver;
    /**
     * Set in the route callback of showStartAndEndPoint and shown in the start marker's snippet.
     */
    private String myToStartDuration, myToStartDistance;
    private Polyline myToStartPolyline;
    private Marker userMarker;
    /**
     * Last user position received by broadcast, read by initUserMarker through its "lat" and "lng"
     * keys.
     */
    JSONObject userLocation;
    /**
     * Dispatches on the intent's "action" extra; the three values are distinct, so one intent runs
     * at most one branch.
     */
    private class MyBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getStringExtra("action");
            // Redraws the taxi marker from the service's latest location.
            if ("locationchange".equals(action)) {
                initMyMarker();
            }
            if("orderCancelByUser".equals(action)){
                // Reveals the notice box; tapping know_box inside it finishes the activity.
                findViewById(R.id.cancelnotice_box).setVisibility(View.VISIBLE);
            }
            if("userLocation".equals(action)){
                String data = intent.getStringExtra("data");
                // The "data" extra is a JSON string; it is kept in a field so initUserMarker can
                // read it.
                userLocation = JSONObject.parseObject(data);
                initUserMarker();
            }
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_in_taking);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        activityContext = this;
        initMapView();
        initReceiver();
        initClick();
        initConfirmButton();
        Intent intent = getIntent();
        order_cid = intent.getStringExtra("order_cid");
    }

    /**
     * Shows the loading box, posts the cid, and relies on complete() to hide the box again. On
     * failure it shows the message and closes the page; on a login callback it switches to the
     * login screen.
     */
    private void checkOrder(){
        View loading_box = findViewById(R.id.loading_box);
        loading_box.setVisibility(View.VISIBLE);
        Map<String, Object> postData = new HashMap<String, Object>();
        postData.put("cid",order_cid);
        TomHttp.post(getApplicationContext(), "/driver/CheckOrderByCid", postData, new TomHttp.postInterface() {
            @Override
            public void success(String data) {
                JSONObject json = JSONObject.parseObject(data);
                // The response is expected to carry the order under data.order; the whole object
                // is kept for later requests and buttons.
                orderData = json.getJSONObject("data").getJSONObject("order");
                Integer order_status = orderData.getInteger("status");
                // A status change found here, for instance after a successful confirm or cancel,
                // leaves this page through TomOrderPage before any view is touched.
                if (myOrderStatus != order_status){
                    TomOrderPage.goOrderInService(orderData,activityContext, OrderInTaking.class);
                    return;
                }
                AppCompatTextView order_type_box = findViewById(R.id.order_type_box);
                AppCompatTextView start_textview = findViewById(R.id.start_textview);
                LinearLayoutCompat end_box = findViewById(R.id.end_box);
                AppCompatTextView end_textview = findViewById(R.id.end_textview);
                LinearLayoutCompat item_sender = findViewById(R.id.item_sender);
                AppCompatTextView item_sender_contactor = findViewById(R.id.item_sender_contactor);
                AppCompatTextView item_sender_addr = findViewById(R.id.item_sender_addr);
                LinearLayoutCompat item_recipien = findViewById(R.id.item_recipien);
                AppCompatTextView item_recipien_contactor = findViewById(R.id.item_recipien_contactor);
                AppCompatTextView item_recipien_addr = findViewById(R.id.item_recipien_addr);
                LinearLayoutCompat item_box = findViewById(R.id.item_box);
                AppCompatTextView item_text = findViewById(R.id.item_text);
                AppCompatTextView confirm_text = findViewById(R.id.confirm_text);
                AppCompatTextView caller_textview = findViewById(R.id.caller_textview);
                LinearLayoutCompat caller_box = findViewById(R.id.caller_box);

                order_type_box.setText(orderData.getString("typeName"));
                start_textview.setText(orderData.getString("startTitle"));
                String endLat = orderData.getString("endLat");
                String endTitle = orderData.getString("endTitle");
                // Only an empty endLat string selects the placeholder text; any other value,
                // including a missing one, shows endTitle.
                end_textview.setText("".equals(endLat)?"未指定":endTitle);
                Integer order_type = (Integer) orderData.get("order_type");
                // For order types 2 and 5 the whole end row is hidden, whatever text was set
                // above.
                if(2 == order_type || 5 == order_type){
                    end_box.setVisibility(View.GONE);
                }
                String order_caller_mobile =  orderData.getString("order_caller_mobile");
                // The caller row is only made visible here when a non-empty number exists; each
                // refresh replaces the tap listener with one that dials the current number.
                if(order_caller_mobile != null && !"".equals(order_caller_mobile)){
                    caller_textview.setText(order_caller_mobile);
                    caller_textview.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            TomUtils.callPhone((Activity) activityContext,order_caller_mobile);
                        }
                    });
                    caller_box.setVisibility(View.VISIBLE);
                }

                String item_desc = orderData.getString("order_item_desc");
                String item_sender_data = orderData.getString("order_item_sender");
                String item_recipient = orderData.getString("order_item_recipient");
                // For types 9 and 10 the sender and recipient fields hold JSON strings that are
                // parsed for contactor, mobilephone and addr. Each contact line dials its own
                // number, and the main button text is changed for this kind of order.
                if ( 9 == order_type || 10 == order_type){
                    JSONObject sender = JSONObject.parseObject(item_sender_data);
                    String senderContactor = sender.getString("contactor");
                    String senderPhone = sender.getString("mobilephone");
                    String senderAddr = sender.getString("addr");
                    item_sender_contactor.setText(senderContactor+" "+senderPhone);
                    item_sender_contactor.setOnClickListener((v)->{
                        TomUtils.callPhone((Activity) activityContext,senderPhone);
                    });
                    item_sender_addr.setText(senderAddr);

                    JSONObject recipient = JSONObject.parseObject(item_recipient);
                    String recipientContactor = recipient.getString("contactor");
                    String recipientPhone = recipient.getString("mobilephone");
                    String recipientAddr = recipient.getString("addr");
                    item_recipien_contactor.setText(recipientContactor+" "+recipientPhone);
                    item_recipien_contactor.setOnClickListener((v)->{
                        TomUtils.callPhone((Activity) activityContext,recipientPhone);
                    });
                    item_recipien_addr.setText(recipientAddr);
                    item_text.setText(item_desc);
                    confirm_text.setText("确认收件");
                    item_sender.setVisibility(View.VISIBLE);
                    item_recipien.setVisibility(View.VISIBLE);
                    item_box.setVisibility(View.VISIBLE);

                }
                // The route is drawn only after the views are filled, and again on every refresh.
                showStartAndEndPoint();
            }
            @Override
            public void fail(String msg) {
                Toast.makeText(activityContext, msg, Toast.LENGTH_SHORT).show();
                ((Activity)activityContext).finish();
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
     * Draws only the leg from the driver's current position to the start point. It returns
     * silently if the start coordinates cannot be parsed (a missing value makes parseFloat throw,
     * which is caught) or if the service has no location yet.
     */
    private void showStartAndEndPoint(){
        float start_lat,start_lng;
        try {
            start_lat = Float.parseFloat(orderData.getString("startLat"));
            start_lng = Float.parseFloat(orderData.getString("startLng"));
        }catch (Exception e){
            return;
        }
        if(TomService.mTencentGeoLocation == null){
            return ;
        }
        // The route query runs asynchronously; the lambda below runs when routes arrive, and only
        // the first route is used.
        TomTMap.getDistance(getApplicationContext(),
                (float) TomService.mTencentGeoLocation.getLocation().getLatitude(),
                (float) TomService.mTencentGeoLocation.getLocation().getLongitude(),
                start_lat,
                start_lng, routeDataList -> {
                        if(routeDataList.size() == 0)    return;
                        RouteData route=routeDataList.get(0);
                        myToStartDistance = TomTMap.distanceToDistanceStr(route.getDistance());
                        // Route time is multiplied by 60 before conversion, so it is treated as
                        // minutes: a time of 12 becomes 720 seconds before formatting.
                        myToStartDuration = TomTime.secondConvertHourMin(route.getTime()*60L);
                        initStartMarker(start_lat,start_lng,myToStartDistance,myToStartDuration);
                        List<LatLng> polylineData = route.getRoutePoints();
                        // Route points become a black polyline of width 15 whose pattern list of
                        // 15 and 10 makes it dashed.
                        PolylineOptions mPolylineOptions = new PolylineOptions();
                        mPolylineOptions.addAll(polylineData);
                        mPolylineOptions.color(getResources().getColor(R.color.black));
                        mPolylineOptions.width(15);
                        List<Integer> dashPattern=new ArrayList<>();
                        dashPattern.add(15);
                        dashPattern.add(10);
                        mPolylineOptions.pattern(dashPattern);
                        // Removing the old line first keeps repeated refreshes from stacking
                        // routes on the map.
                        if(myToStartPolyline != null){
                            myToStartPolyline.remove();
                        }
                        myToStartPolyline = mTencentMap.addPolyline(mPolylineOptions);
                        // With one point or none there is nothing to fit, so the camera is centred
                        // on the start point instead.
                        if (polylineData.size() <= 1) {
                            TomTMap.moveMapTo(mTencentMap,start_lat,start_lng);
                        } else {
                            LatLngBounds bounds = new LatLngBounds.Builder().include(polylineData).build();
                            // Fits the camera to every route point with a margin of 100 on each of
                            // the four sides, so the ends of the route stay off the screen edges.
                            mTencentMap.moveCamera(CameraUpdateFactory.newLatLngBoundsRect(bounds,100,100,100,100));
                        }
                });
    }
    /**
     * Finishing after starting LoginActivity keeps the back button from returning to this order
     * page.
     */
    private void goLogin(){
        Intent intent = new Intent( activityContext, LoginActivity.class);
        startActivity(intent);
        finish();
    }
    /**
     * Wires the arrival dialog and the cancel dialog. In both, every outcome hides the dialog, and
     * only onConfirm goes on to send a request.
     */
    private void initConfirmButton(){
        tom_confirm = findViewById(R.id.tom_confirm);
        tom_confirm.setOnClickListner(new TomConfirm.OnClickListner() {
            @Override
            public void onCancel() {
                tom_confirm.setVisibility(View.GONE);
            }
            @Override
            public void onConfirm() {
                tom_confirm.setVisibility(View.GONE);
                confirmArrival();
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
     * Does nothing before the order is loaded. On success it announces the result by speech and
     * fetches the order again; on failure it only shows a toast and stays on the page, unlike
     * checkOrder, which closes it.
     */
    private void cancelOrder(){
        if(orderData == null){
            return;
        }
        findViewById(R.id.loading_box).setVisibility(View.VISIBLE);
        Map<String, Object> postData = new HashMap<String, Object>();
        // The id comes from the loaded order, not from the order_cid field read from the intent.
        postData.put("orderId", orderData.getString("order_cid"));
        TomHttp.post(getApplicationContext(), "/driver/CancelOrder", postData, new TomHttp.postInterface() {
            @Override
            public void success(String data) {
                TomService.speak("取消订单成功");
                checkOrder();
            }
            @Override
            public void fail(String msg) {
                Toast.makeText(activityContext, msg, Toast.LENGTH_SHORT).show();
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
    private void confirmArrival(){
        if(orderData == null){
            return;
        }
        // The type decides both the endpoint and the spoken message. Types 9 and 10 post to
        // ConfirmReceiving; every other type posts to ConfirmArrivalStart.
        Integer order_type = (Integer) orderData.get("order_type");
        findViewById(R.id.loading_box).setVisibility(View.VISIBLE);
        String url = "";
        if ( 9 != order_type && 10 != order_type){
            url = "/driver/ConfirmArrivalStart";
        }else{
            url = "/driver/ConfirmReceiving";
        }
        Map<String, Object> postData = new HashMap<String, Object>();
        postData.put("orderId", orderData.getString("order_cid"));
        TomHttp.post(getApplicationContext(), url, postData, new TomHttp.postInterface() {
            @Override
            public void success(String data) {
                if ( 9 == order_type || 10 == order_type){
                    TomService.speak("确认收件成功");
                }else{
                    TomService.speak("确认到达上客点成功");
                }
                // Fetching again lets checkOrder move to another page once the server reports the
                // new status.
                checkOrder();
            }
            @Override
            public void fail(String msg) {
                Toast.makeText(activityContext, msg, Toast.LENGTH_SHORT).show();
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
    private void initClick(){
        // Without company config the dialog is always shown. With config,
        // isShowArrivalConfirmButton equal to 1 shows the dialog; any other value, including a
        // missing key (which getIntValue reads as 0), confirms at once.
        findViewById(R.id.controll_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (MainActivity.companyConfig == null){
                    tom_confirm.setVisibility(View.VISIBLE);
                    return;
                }
                Integer isShowArrivalConfirmButton = MainActivity.companyConfig.getIntValue("isShowArrivalConfirmButton");
                if( 1 == isShowArrivalConfirmButton ){
                    tom_confirm.setVisibility(View.VISIBLE);
                }else{
                    confirmArrival();
                }

            }
        });
        findViewById(R.id.back_button).setOnClickListener((v)->{
            ((Activity)activityContext).finish();
        });
        findViewById(R.id.fresh_button).setOnClickListener((v)->{
            // Reloads the whole order; fresh_location below only redraws the route.
            checkOrder();
        });
        findViewById(R.id.cancel_button).setOnClickListener((v)->{
            tom_confirm_cancel.setVisibility(View.VISIBLE);
        });
        findViewById(R.id.fresh_location).setOnClickListener((v)->{
            showStartAndEndPoint();
        });
        // Until the order has loaded, the support, navigation and call buttons do nothing.
        findViewById(R.id.kefu_button).setOnClickListener((v)->{
            if(orderData == null) return;
            TomUtils.callPhone(this,orderData.getString("kefu"));
        });
        findViewById(R.id.navi_button).setOnClickListener((v)->{
            if(orderData == null) return;
            Intent intent = new Intent(activityContext, NavigationActivity.class);
            // The destination is the order's start point, passed as the raw strings from
            // orderData.
            intent.putExtra("mNaviScene",1);
            intent.putExtra("destName",orderData.getString("startTitle"));
            intent.putExtra("destLat",orderData.getString("startLat"));
            intent.putExtra("destLng",orderData.getString("startLng"));
            startActivity(intent);
        });
        findViewById(R.id.contact_client).setOnClickListener((v)->{
            if(orderData == null) return;
            TomUtils.callPhone(this,orderData.getString("userMobile"));
        });
        // This box belongs to the cancellation notice shown by the receiver; tapping it closes the
        // page.
        findViewById(R.id.know_box).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
    /**
     * The map view is created in code and placed in map_container. Rotation and tilt gestures are
     * turned off, and several info windows may be open at once.
     */
    private void initMapView(){
        mapView = new MapView(activityContext);
        LinearLayoutCompat map_container = findViewById(R.id.map_container);
        map_container.addView(mapView);
        mTencentMap = mapView.getMap();
        mTencentMap.enableMultipleInfowindow(true);
        mTencentMap.getUiSettings().setRotateGesturesEnabled(false);
        mTencentMap.getUiSettings().setTiltGesturesEnabled(false);
        // Info windows are built by TomTMap from the marker; getInfoContents inflates the start
        // info layout.
        mTencentMap.setInfoWindowAdapter(new TencentMap.InfoWindowAdapter() {
            @Override
            public View getInfoWindow(Marker marker) {
                return TomTMap.createInfoWindow(getApplicationContext(),marker);
            }

            @Override
            public View getInfoContents(Marker marker) {
                View infoContent = View.inflate(getApplicationContext(), R.layout.tom_map_info_window_start, null);
                return infoContent;
            }
        });
        // Only the start marker's info window is hidden while the camera moves and shown again
        // once it stops.
        mTencentMap.setOnCameraChangeListener(new TencentMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {
                if(startMarker != null){
                    startMarker.hideInfoWindow();
                }
            }

            @Override
            public void onCameraChangeFinished(CameraPosition cameraPosition) {
                if(startMarker != null){
                    startMarker.showInfoWindow();
                }
            }
        });
    }

    /**
     * Replaces the taxi marker at the service's latest position and turns it to the location's
     * direction.
     */
    private void initMyMarker(){
        if(myMarker != null){
            myMarker.remove();
        }
        myMarker = TomTMap.createMarker(getApplicationContext(),mTencentMap,TomService.mTencentGeoLocation.getLocation().getLatitude(),TomService.mTencentGeoLocation.getLocation().getLongitude(),R.drawable.icon_taxi,50,100,(float) TomService.mTencentGeoLocation.getLocation().getDirection());
    }
    /**
     * The marker's title is the order's startTitle, and its snippet joins the distance and
     * duration strings computed from the route.
     */
    private void initStartMarker(double lat,double lng,String myToStartDistance, String myToStartDuration){
        if(startMarker != null){
            startMarker.remove();
        }
        String snippet = "距您"+myToStartDistance+"，"+myToStartDuration;
        startMarker = TomTMap.createMarker(getApplicationContext(),mTencentMap,lat,lng,orderData.getString("startTitle"),snippet,R.drawable.location_start,100,100,0);
    }
    private void initUserMarker(){
        // Nothing is drawn until a "userLocation" broadcast has been received.
        if (userLocation == null) return;
        if(userMarker != null){
            userMarker.remove();
        }
        userMarker = TomTMap.createMarker(getApplicationContext(),mTencentMap,userLocation.getFloat("lat"),userLocation.getFloat("lng"),R.drawable.user_orange,50,50,0);
    }
    /**
     * The filter matches one action string, and the receiver is registered as not exported, so
     * only broadcasts from within the app reach it.
     */
    private void initReceiver() {
        myBroadcastReceiver = new MyBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter("com.norvavel.yuzhan.action.Tomservice");
        ContextCompat.registerReceiver(this, myBroadcastReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }
    @Override
    protected void onStart() {
        // Each lifecycle callback below is passed on to the map view, which is null-checked in
        // every callback.
        super.onStart();
        if( mapView != null ){
            mapView.onStart();
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Fetching on every resume means that returning from navigation, a call or another app
        // always reloads the order, and may redirect if its status has changed.
        checkOrder();
        if( mapView != null ){
            mapView.onResume();
        }
    }
    @Override
    protected void onPause() {
        super.onPause();
        if( mapView != null ){
            mapView.onPause();
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        if( mapView != null ){
            mapView.onStop();
        }
    }
    @Override
    protected void onRestart() {
        super.onRestart();
        if( mapView != null ){
            mapView.onRestart();
        }
    }
    @Override
    protected void onDestroy() {
        // The receiver registered in onCreate is unregistered here, so no broadcast reaches it
        // after the activity is destroyed.
        super.onDestroy();
        if( mapView != null ){
            mapView.onDestroy();
        }
        if ( myBroadcastReceiver != null) {
            unregisterReceiver(myBroadcastReceiver);
        }
    }
}
