/*
 * Hosts the driver web pages in an AgentWeb view, with the stored "tom" token in the page URL. It
 * exposes a "Tom" JavaScript object, so the page can go to login, close, log out, open permission
 * settings, read the current location and start WeChat pay. A receiver on the same internal action
 * as MainActivity passes "chargeSuccess" broadcasts to the page's chargeSuccess function. The back
 * key goes to the web history before closing the screen.
 */
package com.norvavel.xiamentaxi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.content.ContextCompat;

import com.alibaba.fastjson.JSONObject;
import com.just.agentweb.AgentWeb;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.norvavel.xiamentaxi.service.TomService;
import com.norvavel.xiamentaxi.tom.JumpPermissionManagement;
import com.norvavel.xiamentaxi.tom.TomUtils;

public class MyActivity extends AppCompatActivity {
    private AgentWeb agentWeb;
    /**
     * Created in initWxPay, which runs before initView, so wxpay always has it.
     */
    private IWXAPI iwxapi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        initReceiver();
        initWxPay();
        initView();
    }

    private MyBroadcastReceiver myBroadcastReceiver;

    private void initReceiver() {
        myBroadcastReceiver = new MyBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter("com.norvavel.yuzhan.action.Tomservice");
        ContextCompat.registerReceiver(this, myBroadcastReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    private class MyBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getStringExtra("action");
            if ("chargeSuccess".equals(action)) {
                // Calls the page's global chargeSuccess function with no arguments.
                MyActivity.this.agentWeb.getJsAccessEntrace().quickCallJs("chargeSuccess");
            }
        }
    }

    private void initWxPay() {
        // Created with a null app id; the id is registered in the next call.
        iwxapi = WXAPIFactory.createWXAPI(this, null);
        iwxapi.registerApp("YOUR_WECHAT_APP_ID");
    }

    private void initView() {
        // The token is read from storage under "tom" and added to the query of the page's hash
        // route.
        String token = TomUtils.getToken(this, "tom");
        String url = "https://taxi.example/driverweb/index.html#/pages/index/index?token=" + token;

        LinearLayoutCompat webviewbox = findViewById(R.id.webviewbox);

        agentWeb = AgentWeb.with(this) // 传入Activity or Fragment
                .setAgentWebParent(webviewbox, -1, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT)) // 传入AgentWeb的父控件
                .useDefaultIndicator(-1, 3) // 使用默认进度条
                .setSecurityType(AgentWeb.SecurityType.STRICT_CHECK) // 严格模式
                .interceptUnkownUrl() // 拦截找不到相关页面的Scheme
                .createAgentWeb() // 创建AgentWeb
                .ready() // 设置 WebSettings
                .go(url); // WebView载入该url地址的页面并显示

        // 添加js交互
        agentWeb.getJsInterfaceHolder().addJavaObject("Tom", new JavaScriptinterface(this));
        //设置可缓存
        agentWeb.getAgentWebSettings().getWebSettings().setDomStorageEnabled(true);
    }

    public class JavaScriptinterface {
        Context context;

        public JavaScriptinterface(Context c) {
            context = c;
        }

        /**
         * 跳转到登录页
         */
        @JavascriptInterface
        public void goLogin() {
            startActivity(new Intent(context, LoginActivity.class));
            MyActivity.this.finish();
        }

        /**
         * 关闭当前页面
         */
        @JavascriptInterface
        public void goFinish() {
            MyActivity.this.finish();
        }

        /**
         * 退出登录
         */
        @JavascriptInterface
        public void logout() {
            // Logout writes an empty token, tells the server over TomService's websocket, then
            // closes this screen.
            TomUtils.writeStorage(MyActivity.this.getApplicationContext(), "token", "");
            JSONObject obj = new JSONObject();
            obj.put("action", "logout");
            TomService.myWebsocket.send(obj.toJSONString());

            MyActivity.this.finish();
        }

        /**
         * 跳转到权限设置页
         */
        @JavascriptInterface
        public void goSetting() {
            JumpPermissionManagement jumpPermissionManagement = new JumpPermissionManagement(getApplicationContext());
            jumpPermissionManagement.jumpPermissionPage();
        }

        /**
         *  获取当前经纬度
         */
        @JavascriptInterface
        public String getLocation() {
            Log.d("TAG", "getLocation: :");
            // Returns JSON text such as {"lat":24.4,"lng":118.1} from TomService's latest location
            // fix.
            double lat = TomService.mTencentGeoLocation.getLocation().getLatitude();
            double lng = TomService.mTencentGeoLocation.getLocation().getLongitude();
            JSONObject obj = new JSONObject();
            obj.put("lat", lat);
            obj.put("lng", lng);

            return obj.toJSONString();

        }


        @JavascriptInterface
        public void wxpay(String payInfo) {
            Log.d("TAG", "wxpay: " + payInfo);
            // The page's keys map onto PayReq; note that "timestamp" fills timeStamp and
            // "packageVal" fills packageValue.
            JSONObject json = JSONObject.parseObject(payInfo);
            // 订单创建成功则调起原生支付插件
            PayReq request = new PayReq();
            request.appId = json.getString("appid");
            request.partnerId = json.getString("partnerId");
            request.prepayId = json.getString("prepayId");
            request.nonceStr = json.getString("nonceStr");
            request.timeStamp = json.getString("timestamp");
            request.packageValue = json.getString("packageVal");
            request.sign = json.getString("sign");
            // 掉微信App支付
            iwxapi.sendReq(request);
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first steps through the web view's history, and the screen handles the key only
        // when there is none left.
        if (agentWeb.handleKeyEvent(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Registered in onCreate, so it is unregistered here.
        if (myBroadcastReceiver != null) {
            unregisterReceiver(myBroadcastReceiver);
        }
    }
}
