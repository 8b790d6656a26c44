/*
 * Shows one order while its status is 3, draws the driving route from the driver's current
 * location to the order's destination, and lets the driver confirm arrival. onCreate builds the
 * map, registers a location broadcast receiver, wires the buttons and reads order_cid. Each
 * onResume calls checkOrder. It posts the cid, stores the reply in orderData, hands off through
 * TomOrderPage when the status differs, otherwise fills the views and calls showStartAndEndPoint.
 * Confirming arrival posts to the server and then re-runs checkOrder, so the changed status moves
 * the driver on. orderData stays null until the first successful check.
 */
package com.norvavel.xiamentaxi;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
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
import com.google.android.material.card.MaterialCardView;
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

import java.util.HashMap;
import java.util.List;

public class OrderInPicked extends AppCompatActivity {
    private MyBroadcastReceiver myBroadcastReceiver;           //自定义广播接收器
    private Context activityContext;                           //当前activity的上下文
    /**
     * The only status this screen displays; checkOrder hands any other status to TomOrderPage,
     * which is how the screen is left after arrival is confirmed.
     */
    private final int myOrderStatus = 3;                      //当前页面订单状态标识

    private MapView mapView;                                   //底图视图
    private TencentMap mTencentMap;                            //地图元件
    private Marker myMarker;                      //标记车辆位置
    private Marker endMarker;                   //标记终点
    private Polyline startToEndPolyline;                       //起点到终点的路线

    /**
     * Replaced in onCreate by the "order_cid" intent extra, which is null if the extra was not
     * supplied.
     */
    private String order_cid = "";                         //订单号
    /**
     * Null until checkOrder succeeds; the click handlers and confirmArrivalDest test it before
     * use.
     */
    private JSONObject orderData;                              //订单数据
    /**
     * Set together with startToEndDuration in the route callback and joined into the end marker's
     * text.
     */
    private String startToEndDistance;                         //起点到终点距离
    private String startToEndDuration;                         //起点到终点时长

    private TomConfirm tom_confirm;                            //确认完成弹出层

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_in_picked);
        // Keeps the display awake while this screen is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        activityContext = OrderInPicked.this;
        initMapView();                                          //初始化地图
        initReceiver();                                         //初始化广播收发器
        initClick();
        initConfirmButton();
        // Reading the cid after the init calls is fine, because the first request is sent from
        // onResume, which Android runs only after onCreate returns.
        this.order_cid = getIntent().getStringExtra("order_cid");
    }

    /**
     * 检测订单
     */
    private void checkOrder(){
        // The loading overlay is hidden again in complete().
        findViewById(R.id.loading_box).setVisibility(View.VISIBLE);
        HashMap <String, Object> postData = new HashMap<>();
        postData.put("cid", this.order_cid);
        TomHttp.post(getApplicationContext(), "/driver/CheckOrderByCid", postData,new TomHttp.postInterface() {
            @Override
            public void success(String data){
                JSONObject response = JSONObject.parseObject(data);
                // The order is expected at data.order in the JSON reply.
                orderData = response.getJSONObject("data").getJSONObject("order");

                int status = orderData.getInteger("status");
                // After ConfirmArrivalDest succeeds, this re-check sees a new status and takes
                // this branch.
                if(myOrderStatus != status){
                    // Returning here skips filling the views and drawing the route for an order
                    // this screen does not handle.
                    TomOrderPage.goOrderInService(orderData, activityContext, OrderInPicked.class);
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

                order_type_box.setText(orderData.getString("typeName"));
                start_textview.setText(orderData.getString("startTitle"));

                // An empty endLat means no destination was set, and the label then shows 未指定
                // instead of endTitle.
                String endLat = orderData.getString("endLat");
                end_textview.setText("".equals(endLat) ? "未指定" : orderData.getString("endTitle"));

                // Order types 2 and 5 hide the destination row entirely.
                int order_type = (Integer) orderData.get("order_type");
                if (2 == order_type || 5 == order_type) {
                    end_box.setVisibility(View.GONE);
                }

                String order_item_desc = orderData.getString("order_item_desc");
                String order_item_sender = orderData.getString("order_item_sender");
                String order_item_recipient = orderData.getString("order_item_recipient");

                // Types 9 and 10 carry sender and recipient as JSON strings that need their own
                // parse; for other types these panels keep their layout visibility.
                if(9 == order_type || 10 == order_type) {

                    // 寄件人
                    JSONObject senderObject = JSONObject.parseObject(order_item_sender);
                    String senderContactor = senderObject.getString("contactor");
                    String senderPhone = senderObject.getString("mobilephone");
                    String senderAddr = senderObject.getString("addr");
                    item_sender_contactor.setText(senderContactor + " " +senderPhone);
                    // The phone number is captured by the lambda, so tapping the contact line
                    // dials the number loaded at that time.
                    item_sender_contactor.setOnClickListener(view -> TomUtils.callPhone((Activity) activityContext, senderPhone));
                    item_sender_addr.setText(senderAddr);


                    // 收件人
                    JSONObject recipientObject = JSONObject.parseObject(order_item_recipient);
                    String recipientContactor = recipientObject.getString("contactor");
                    String recipientPhone = recipientObject.getString("mobilephone");
                    String recipientAddr = recipientObject.getString("addr");
                    item_recipien_contactor.setText(recipientContactor + " " +recipientPhone);
                    item_recipien_contactor.setOnClickListener(view -> TomUtils.callPhone((Activity) activityContext, recipientPhone));
                    item_recipien_addr.setText(recipientAddr);
                    // 物品名称
                    item_text.setText(order_item_desc);
                    // Delivery orders relabel the confirm button.
                    confirm_text.setText("确认送货完成");

                    item_sender.setVisibility(View.VISIBLE);
                    item_recipien.setVisibility(View.VISIBLE);
                    item_box.setVisibility(View.VISIBLE);
                }

                // Reached only when the status matched, so the route is drawn only for an order
                // still shown here.
                showStartAndEndPoint();
            }

            @Override
            public void fail(String data){
                // Without order data the screen has nothing to show, so it reports the error and
                // closes.
                Toast.makeText(activityContext, data, Toast.LENGTH_SHORT).show();
                ((Activity)activityContext).finish();
            }

            @Override
            public void login() {
                goLogin();
            }

            @Override
            public void complete(){
                // Runs for both outcomes and hides the overlay shown at the start of checkOrder.
                findViewById(R.id.loading_box).setVisibility(View.GONE);
            }
        });
    }

    /**
     * 展示起点和终点线路
     */
    private void showStartAndEndPoint() {
        // With no destination, the navigation button is greyed and made unclickable, and no route
        // is drawn.
        if("".equals(orderData.getString("endLat"))){
            MaterialCardView navi_button = findViewById(R.id.navi_button);
            navi_button.setBackgroundTintList(ContextCompat.getColorStateList(getApplicationContext(), R.color.gray));
            navi_button.setClickable(false);
            navi_button.setFocusable(false);
            return;
        }

        float startLat;
        float startLng;
        float endLat;
        float endLng;
        // A destination that cannot be parsed as a number silently ends the drawing step.
        try {
            endLat = Float.parseFloat(orderData.getString("endLat"));
            endLng = Float.parseFloat(orderData.getString("endLng"));
        } catch (Exception e) {
            return;
        }

        // The start point is TomService's static last location; if none exists yet, nothing is
        // drawn until the driver taps the refresh-location button.
        if(TomService.mTencentGeoLocation == null){
            return;
        }
        startLat = (float) TomService.mTencentGeoLocation.getLocation().getLatitude();
        startLng = (float) TomService.mTencentGeoLocation.getLocation().getLongitude();
        // The callback receives candidate routes; an empty list draws nothing, otherwise the first
        // route is used.
        TomTMap.getDistance(getApplicationContext(), startLat, startLng, endLat, endLng, routeDataList -> {
            if(routeDataList.size() == 0){
                return;
            }

            RouteData route = routeDataList.get(0);

            //文字注解
            startToEndDistance = TomTMap.distanceToDistanceStr(route.getDistance());
            // getTime is multiplied by 60 before the seconds formatter runs, e.g. 25 becomes 1500
            // seconds, so the route time is treated as minutes.
            startToEndDuration = TomTime.secondConvertHourMin(route.getTime() * 60L);
            initEndMarker(
                    endLat,
                    endLng,
                    startToEndDistance,
                    startToEndDuration
            );

            //路线
            List<LatLng> points = route.getRoutePoints();
            PolylineOptions polylineOptions =  new PolylineOptions().addAll(points)
                    .lineCap(true)
                    .color(Color.GREEN)
                    .width(25)
                    .borderColor(Color.RED)
                    .borderWidth(5);

            //画线
            if(startToEndPolyline != null){
                startToEndPolyline.remove();
            }
            startToEndPolyline = mTencentMap.addPolyline(polylineOptions);
            // Fitting bounds needs at least two points; the camera then frames the whole route
            // with 100 pixels of padding on each side.
            if(points.size() > 1) {
                mTencentMap.moveCamera(CameraUpdateFactory.newLatLngBoundsRect(new LatLngBounds.Builder().include(points).build(), 100, 100, 100, 100));
            }
        });
    }

    /**
     * Called when a request reports that a login is needed: it opens LoginActivity and closes this
     * screen.
     */
    private void goLogin() {
        Intent i = new Intent(this.activityContext, LoginActivity.class);
        startActivity(i);
        finish();
    }

    /**
     * Cancel and a tap on the background only hide the dialog; confirm hides it and then sends the
     * arrival request.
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
                confirmArrivalDest();
            }

            @Override
            public void onBgClick() {
                tom_confirm.setVisibility(View.GONE);
            }

        });
    }
    /**
     * Does nothing before an order has loaded. The order type is read before the request so the
     * success callback can choose the voice prompt.
     */
    private void confirmArrivalDest()
    {
        if(this.orderData == null){
            return;
        }

        int order_type = (Integer) this.orderData.get("order_type");

        findViewById(R.id.loading_box).setVisibility(View.VISIBLE);
        HashMap <String, Object> postData = new HashMap<>();
        // The id sent is the order_cid from the loaded order data, not the intent extra stored in
        // the field.
        postData.put("orderId", this.orderData.getString("order_cid"));
        TomHttp.post(this.getApplicationContext(), "/driver/ConfirmArrivalDest", postData, new TomHttp.postInterface() {
            @Override
            public void success(String data) {
                if(9 == order_type || 10 == order_type) {
                    TomService.speak("确认收货人收货成功");
                }else{
                    TomService.speak("确认到达终点成功");
                }

                // Reloads the order, whose new status makes checkOrder hand the driver to the next
                // screen.
                checkOrder();
            }
            @Override
            public void fail(String data) {
                // On failure the screen stays open, so the driver can press the button again.
                Toast.makeText(activityContext, data, Toast.LENGTH_SHORT).show();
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
     * 初始化点击事件
     */
    private void initClick() {
        findViewById(R.id.controll_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Without a company config, or when isShowArrivalDestConfirmButton is 1, the
                // driver must confirm in the dialog; any other value sends the request at once.
                if(MainActivity.companyConfig == null){
                    tom_confirm.setVisibility(View.VISIBLE);
                    return;
                }

                if (MainActivity.companyConfig.getIntValue("isShowArrivalDestConfirmButton") == 1) {
                    tom_confirm.setVisibility(View.VISIBLE);
                    return;
                }

                confirmArrivalDest();
            }
        });

        //返回
        findViewById(R.id.back_button).setOnClickListener(v -> ((Activity)activityContext).finish());

        //刷新订单
        findViewById(R.id.fresh_button).setOnClickListener((v)-> {
            // Manual refresh sends the same request that onResume sends.
            checkOrder();
        });

        // Until the order has loaded, the location, support, navigation and call buttons do
        // nothing.
        //刷新定位
        findViewById(R.id.fresh_location).setOnClickListener((v)-> {
            if(orderData == null) return;
            showStartAndEndPoint();
        });

        //联系客服
        findViewById(R.id.kefu_button).setOnClickListener((v)-> {
            if(orderData != null) callPhone(orderData.getString("kefu"));
        });

        //开始 - 导航
        findViewById(R.id.navi_button).setOnClickListener((v)->{
            // Navigation is also blocked when the order's type field is "0"; otherwise the
            // destination title and coordinates are passed as strings to NavigationActivity.
            if(orderData == null || "0".equals(orderData.getString("type"))){
                return;
            }
            Intent naviIntent = new Intent(this.activityContext, NavigationActivity.class);
            // Scene value 2 is passed to NavigationActivity unchanged.
            naviIntent.putExtra("mNaviScene", 2); // 导航场景
            naviIntent.putExtra("destName", orderData.getString("endTitle"));
            naviIntent.putExtra("destLat", orderData.getString("endLat"));
            naviIntent.putExtra("destLng", orderData.getString("endLng"));

            startActivity(naviIntent);
        });

        // 联系用户
         findViewById(R.id.contact_client).setOnClickListener((v)-> {
             // Dials the customer number carried in the loaded order.
             if(orderData != null) callPhone(orderData.getString("userMobile"));
         });
    }

    /**
     * ACTION_DIAL opens the dialer with the number filled in and leaves placing the call to the
     * user.
     */
    private void callPhone(String phone)
    {
        Intent intent = new Intent(Intent.ACTION_DIAL);
        Uri data = Uri.parse("tel:" + phone);
        intent.setData(data);
        startActivity(intent);
    }

    /**
     * 初始化地图
     */
    private void initMapView(){
        // The map view is built in code and added to the container, so its lifecycle is forwarded
        // by hand in the overrides at the end of the class.
        this.mapView = new MapView(this.activityContext);

        //添加地图层
        LinearLayoutCompat mapContainer = findViewById(R.id.map_container);
        mapContainer.addView(this.mapView);

        //地图功能初始化
        mTencentMap = this.mapView.getMap();
        //允许显示多个信息窗口
        mTencentMap.enableMultipleInfowindow(true);
        //禁止旋转
        mTencentMap.getUiSettings().setRotateGesturesEnabled(false);
        //禁止俯视
        mTencentMap.getUiSettings().setTiltGesturesEnabled(false);
        //信息提示窗口
        mTencentMap.setInfoWindowAdapter(new TencentMap.InfoWindowAdapter() {
            //返回兴趣点窗口样式
            @Override
            public View getInfoWindow(Marker marker) {
                // Each marker's info window is built by TomTMap from that marker's data.
                return TomTMap.createInfoWindow(getApplicationContext(), marker);
            }
            //在个性化设置InfoWindow时使用，可以为InfoWindow内声明一个ContentView
            @Override
            public View getInfoContents(Marker marker) {
                return View.inflate(getApplicationContext(), R.layout.tom_map_info_window_start, null);
            }
        });
        //地图移动时提示层变动
        mTencentMap.setOnCameraChangeListener(new TencentMap.OnCameraChangeListener() {
            /**
             * 地图变动过程中回调
             * @param cameraPosition 地图变动过程中的位置信息
             */
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {
                // The end marker's info window is hidden while the camera moves and shown again
                // once it stops, so it never trails the map during a pan.
                if(endMarker != null) {
                    endMarker.hideInfoWindow();
                }
            }
            /**
             * 地图变动停止后回调
             * @param cameraPosition 最终地图变动时的位置信息
             */
            @Override
            public void onCameraChangeFinished(CameraPosition cameraPosition) {
                if(endMarker != null) {
                    endMarker.showInfoWindow();
                }
            }
        });
    }

    /**
     * 初始化地图车辆标记
     */
    private void initMyMarker(){

        //清除本来的样式
        if(this.myMarker != null){
            this.myMarker.remove();
        }

        this.myMarker = TomTMap.createMarker(
                getApplicationContext(),
                mTencentMap,
                TomService.mTencentGeoLocation.getLocation().getLatitude(),
                TomService.mTencentGeoLocation.getLocation().getLongitude(),
                R.drawable.icon_taxi,
                50,
                100,
                (float) TomService.mTencentGeoLocation.getLocation().getDirection()
        );

        // The order type is compared as a string here; only type 2 also moves the map to follow
        // the car.
        if(this.orderData != null && "2".equals(this.orderData.getString("order_type"))){
            TomTMap.moveMapTo(
                    mTencentMap,
                    TomService.mTencentGeoLocation.getLocation().getLatitude(),
                    TomService.mTencentGeoLocation.getLocation().getLongitude()
            );
        }
    }
    /**
     * Replaces any earlier destination marker, titled with endTitle and showing the distance and
     * duration joined after 全程.
     */
    private void initEndMarker(
            double endLat,
            double endLng,
            String distance,
            String time
    ){

        //清除本来的样式
        if(this.endMarker != null){
            this.endMarker.remove();
        }

        String text = "全程" + distance + "，" + time;
        this.endMarker = TomTMap.createMarker(
                getApplicationContext(),
                mTencentMap,
                endLat,
                endLng,
                orderData.getString("endTitle"),
                text,
                R.drawable.location_end,
                100,
                100,
                0
        );
    }

    /**
     * 接收TomService发出的广播
     * 名称com.tom.yuzhan.action.Tomservice
     */
    private void initReceiver(){
        // Registered in onCreate and unregistered in onDestroy, so it receives broadcasts for the
        // whole life of the activity, even while paused.
        myBroadcastReceiver = new MyBroadcastReceiver();
        IntentFilter intentFilter=new IntentFilter("com.norvavel.yuzhan.action.Tomservice");
        registerReceiver(myBroadcastReceiver,intentFilter);
    }
    /**
     * 自定义BroadcastReceiver
     */
    private class MyBroadcastReceiver extends  BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the "locationchange" action is handled; any other action is ignored.
            if("locationchange".equals(intent.getStringExtra("action"))){
                initMyMarker();
            }
        }
    }

    //--------------------------------MapView--------------------------------

    @Override
    protected void onStart() {
        // Each lifecycle override forwards the same event to the map view, which it needs to
        // start, pause and release its rendering.
        super.onStart();
        if(this.mapView != null){
            this.mapView.onStart();
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        // The order is reloaded on every resume, e.g. after returning from navigation or the
        // dialer, so a status changed elsewhere is picked up.
        checkOrder();
        if(this.mapView != null){
            this.mapView.onResume();
        }
    }
    @Override
    protected void onPause() {
        super.onPause();
        if(this.mapView != null){
            this.mapView.onPause();
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        if(this.mapView != null){
            this.mapView.onStop();
        }
    }
    @Override
    protected void onRestart() {
        super.onRestart();
        if(this.mapView != null){
            this.mapView.onRestart();
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(this.mapView != null){
            this.mapView.onDestroy();
        }
        // Matches the registerReceiver call made in initReceiver.
        if(this.myBroadcastReceiver != null){
            this.unregisterReceiver(myBroadcastReceiver);
        }
    }
}
