/*
 * Bottom panel of the main screen, driven by the host and by in-app broadcasts. The host calls
 * changeView with a status code to pick which boxes show. A receiver turns "pushorder" events into
 * an offer card with a countdown and a spoken sentence, and drops the offer on matching cancels.
 * Grab and ignore post through TomHttp, bracketed by the listener's onRequest and onComplete. The
 * offer itself lives in the static pushOrderEntity, which all these paths read and clear.
 */
package com.norvavel.xiamentaxi.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSONObject;
import com.google.android.flexbox.FlexboxLayout;
import com.google.android.material.card.MaterialCardView;
import com.norvavel.xiamentaxi.LoginActivity;
import com.norvavel.xiamentaxi.OrderInTaking;
import com.norvavel.xiamentaxi.OrderListActivity;
import com.norvavel.xiamentaxi.R;
import com.norvavel.xiamentaxi.entity.PushOrderEntity;
import com.norvavel.xiamentaxi.service.TomService;
import com.norvavel.xiamentaxi.tom.TomHttp;

import java.util.HashMap;

public class MainBottomFragment extends Fragment {
    private Context context;
    private MyBroadcastReceiver myBroadcastReceiver;
    private View rootView;
    AppCompatTextView order_num_box;
    /**
     * Every call site checks this for null, so the panel works with no listener set.
     */
    private OnListener onListener;
    private JSONObject orderData;

    private MaterialCardView waiting_box;
    private LinearLayoutCompat netwrong_box;
    private FlexboxLayout current_order_box;
    private MaterialCardView login_button;
    private FlexboxLayout work_stop_tips;
    private LinearLayoutCompat pushorder_box;
    /**
     * At most one countdown runs at a time. counteTime replaces any earlier timer, and both
     * ignoreOrder and onDestroy cancel it.
     */
    private CountDownTimer timer;
    /**
     * The offer on screen, or null when there is none. Because it is static, it is shared by every
     * instance and outlives this fragment. It is set by pushorder broadcasts and cleared on
     * expiry, on grab completion, on a successful ignore or on a matching cancel.
     */
    public static PushOrderEntity pushOrderEntity;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_main_bottom, container, false);
        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onStart() {
        super.onStart();
        // 组件未初始化时初始化组件和广播接收
        if (login_button == null){
            // login_button doubles as the initialised flag. onStart runs each time the fragment
            // starts, but views are bound and the receiver is registered only once.
            initView();
            initReceiver();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The offer's countdown ends with the fragment.
        if (timer != null){
            // Cancelling keeps onTick and onFinish from touching the views of a destroyed
            // fragment.
            timer.cancel();
            timer = null;
        }
        if (myBroadcastReceiver != null){
            if (getActivity() != null){
                getActivity().unregisterReceiver(myBroadcastReceiver);
            }
        }
    }

    //接收广播
    private void initReceiver() {
        myBroadcastReceiver = new MyBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter("com.norvavel.yuzhan.action.Tomservice");
        // RECEIVER_NOT_EXPORTED limits delivery to this app's own broadcasts. Every event shares
        // this one action string, and the real kind travels in the "action" extra.
        ContextCompat.registerReceiver(context, myBroadcastReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    /**
     * 显示推送的单子的信息
     */
    private void showPushorder() {
        pushorder_box.setVisibility(View.VISIBLE);

        AppCompatTextView pushorder_type = rootView.findViewById(R.id.pushorder_type);
        pushorder_type.setText(pushOrderEntity.getTypeName());

        AppCompatTextView pushorder_start = rootView.findViewById(R.id.pushorder_start);
        pushorder_start.setText(pushOrderEntity.getStart());

        AppCompatTextView pushorder_end = rootView.findViewById(R.id.pushorder_end);
        // When the end latitude is an empty string, the card shows 未指定 instead of the end address.
        pushorder_end.setText( "".equals(pushOrderEntity.getEndLat()) ?  "未指定": pushOrderEntity.getEnd() );

        AppCompatTextView pushorder_time = rootView.findViewById(R.id.pushorder_time);
        String start_time_str = pushOrderEntity.getStartTime();
        String people = pushOrderEntity.getPeople();
        // For example, start time "" with people "3" gives "实时单(3人)", and start time "10:00" with
        // people "" gives "预订时间：10:00".
        start_time_str = "".equals(start_time_str) ? "实时单" : String.format("预订时间：%s",start_time_str);
        if (!"".equals(people)){
            start_time_str = start_time_str + "(" + people + "人)";
        }
        pushorder_time.setText(start_time_str);

        AppCompatTextView pushorder_resttime = rootView.findViewById(R.id.pushorder_resttime);
        pushorder_resttime.setText(String.valueOf(pushOrderEntity.getRestTime()));

        // 开启倒计时
        counteTime(pushOrderEntity.getRestTime());
    }

    /**
     * 开始倒计时
     */
    private void counteTime(int time) {
        // Replacing the old timer stops an earlier offer's onFinish from hiding this new offer
        // early.
        if (timer != null){
            timer.cancel();
            timer = null;
        }
        // time is in seconds. For 15, the timer runs 15000 ms and ticks every 1000 ms. The label
        // divides the remaining milliseconds by 1000 with integer division, so 14995 ms shows as
        // 14.
        timer = new CountDownTimer(time*1000L,1000){

            @Override
            public void onTick(long millisUntilFinished) {
                AppCompatTextView pushorder_resttime = rootView.findViewById(R.id.pushorder_resttime);
                pushorder_resttime.setText("抢单("+ millisUntilFinished/1000 +"秒)");
            }

            @Override
            public void onFinish() {
                // On expiry the offer counts as missed. The card hides, the waiting box returns,
                // the host is told, and the offer is cleared, so a later grab tap returns early.
                pushorder_box.setVisibility(View.GONE);
                waiting_box.setVisibility(View.VISIBLE);
                if (onListener != null){
                    onListener.onPushorderEmpty();
                }
                pushOrderEntity = null;
            }
        };
        timer.start();
    }

    /**
     * 初始化组件
     */
    private void initView() {
        order_num_box = rootView.findViewById(R.id.order_num_box);

        current_order_box =  rootView.findViewById(R.id.current_order_box);
        current_order_box.setOnClickListener(v -> {
            Intent intent = new Intent(context,OrderListActivity.class);
            intent.putExtra("targetIndex","current");
            startActivity(intent);
        });

        waiting_box = rootView.findViewById(R.id.waiting_box);

        netwrong_box = rootView.findViewById(R.id.netwrong_box);
        // Recovering from a network error is left to the host.
        netwrong_box.setOnClickListener(v -> {
            if (onListener != null){
                onListener.onNetWrongClick();
            }
        });

        login_button = rootView.findViewById(R.id.login_button);
        login_button.setOnClickListener(v -> {
            startActivity(new Intent(context,LoginActivity.class));
        });

        work_stop_tips = rootView.findViewById(R.id.work_stop_tips);

        pushorder_box = rootView.findViewById(R.id.pushorder_box);
        // 拒绝单子
        rootView.findViewById(R.id.ignore_buttonn).setOnClickListener(v ->  ignoreOrder());
        // 接单 抢单
        rootView.findViewById(R.id.qiangdan_button).setOnClickListener(v -> confirmQiangdan());
        // 查看预约单
        rootView.findViewById(R.id.go_order_button).setOnClickListener(v -> goOrderListView());
    }

    /**
     * 查看预约单列表
     */
    private void goOrderListView() {
        // The order list opens only once TomService holds a location. Until then, a toast asks the
        // driver to wait.
        if (TomService.mTencentGeoLocation == null){
            Toast.makeText(getContext(),"定位初始化中，请稍候",Toast.LENGTH_SHORT).show();
            return;
        }
        startActivity(new Intent(context.getApplicationContext(), OrderListActivity.class));
    }

    /**
     * 抢单 接单
     */
    private void confirmQiangdan() {
        // A location is required because its address is sent as addr with the request.
        if (TomService.mTencentGeoLocation == null){
            Toast.makeText(getContext(),"当前定位不稳定，请重试",Toast.LENGTH_SHORT).show();
            TomService.speak("当前定位不稳定，请重试");
            return;
        }

        // The offer may already have expired or been cancelled, in which case the tap does
        // nothing.
        if (pushOrderEntity == null){
            return;
        }

        // The id is copied into a local first, so success can still open the order after the
        // static offer has been cleared by the timer, a broadcast or complete.
        String order_cid = pushOrderEntity.getCid();
        if (onListener != null){
            onListener.onRequest();
        }

        HashMap<String, Object> map = new HashMap<>();
        map.put("orderId",order_cid);
        map.put("addr",TomService.mTencentGeoLocation.getLocation().getAddress());
        TomHttp.post(context, "/driver/QiangDan2", map, new TomHttp.postInterface() {
            @Override
            public void success(String data) {
                // stop interrupts any speech still playing, such as the offer sentence, before the
                // result is announced.
                if (TomService.mTextToSpeech != null){
                    TomService.mTextToSpeech.stop();
                }
                TomService.speak("抢单成功");
                Intent intent = new Intent(context,OrderInTaking.class);
                intent.putExtra("order_cid",order_cid);
                startActivity(intent);
            }

            @Override
            public void fail(String err) {
                TomService.speak("抢单失败");
            }

            @Override
            public void login() {
                // A login response opens LoginActivity and finishes the host. The cast assumes the
                // context saved in onAttach is an Activity.
                Intent intent = new Intent(context, LoginActivity.class);
                startActivity(intent);
                ((Activity)context).finish();
            }

            @Override
            public void complete() {
                // Unlike in ignoreOrder, the card is cleared in complete rather than in success.
                // The host gets onPushorderEmpty before onComplete.
                pushorder_box.setVisibility(View.GONE);
                pushOrderEntity = null;
                if (onListener != null){
                    onListener.onPushorderEmpty();
                }
                if (onListener != null){
                    onListener.onComplete();
                }
            }
        });
    }

    /**
     * 忽略单子
     */
    private void ignoreOrder() {
        if (onListener != null){
            onListener.onRequest();
        }

        HashMap<String, Object> map = new HashMap<>();
        map.put("orderId",pushOrderEntity.getCid());

        TomHttp.post(context, "/driver/IgnorePushOrder", map, new TomHttp.postInterface() {
            @Override
            public void success(String data) {
                if (TomService.mTextToSpeech != null){
                    TomService.mTextToSpeech.stop();
                }
                // Success tears the offer down fully: the card hides, the countdown is cancelled
                // so its onFinish cannot run later, the host is told, the offer is cleared, and
                // the waiting box returns.
                pushorder_box.setVisibility(View.GONE);

                // 移除倒计时
                if (timer != null){
                    timer.cancel();
                    timer = null;
                }

                if (onListener != null){
                    onListener.onPushorderEmpty();
                }
                pushOrderEntity = null;

                waiting_box.setVisibility(View.VISIBLE);
            }

            @Override
            public void fail(String err) {
                // On failure the card and countdown stay, so the driver can retry before time runs
                // out.
                TomService.speak("网络连接错误，请重试");
            }

            @Override
            public void login() {
                Intent intent = new Intent(context, LoginActivity.class);
                startActivity(intent);
                ((Activity)context).finish();
            }

            @Override
            public void complete() {
                if (onListener != null){
                    onListener.onComplete();
                }
            }
        });
    }

    //内部类，用于定义广播接收器
    private class MyBroadcastReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            // The "data" extra carries a JSON string. Action kinds not matched below are ignored.
            String action = intent.getStringExtra("action");
            if ("pushorder".equals(action)){
                String data = intent.getStringExtra("data");
                // A new offer replaces the current one. showPushorder restarts the countdown, and
                // any speech in progress is stopped before the offer sentence is read.
                pushOrderEntity = PushOrderEntity.jsonstrToPushOrderEntity(data);
                showPushorder();

                // 播报语音
                if (TomService.mTextToSpeech != null){
                    TomService.mTextToSpeech.stop();
                }
                TomService.speak(pushOrderEntity.getSentence());
            }
            if ("arroundOrderNum".equals(action)){
                String data = intent.getStringExtra("data");
                JSONObject jsonObject = JSONObject.parseObject(data);
                order_num_box.setText(jsonObject.getString("num"));
            }
            if ("orderCancelByUser".equals(action)){
                String data = intent.getStringExtra("data");
                JSONObject jsonObject = JSONObject.parseObject(data);
                String orderId = jsonObject.getString("orderId");
                String text = jsonObject.getString("text");
                if (pushOrderEntity != null){
                    // Only a cancel for the offer on screen has any effect; cancels for other
                    // orders, or those arriving with no offer showing, are ignored. A match hides
                    // the card, tells the host, clears the offer and speaks the payload's text.
                    if (orderId.equals(pushOrderEntity.getCid())){
                        pushorder_box.setVisibility(View.GONE);
                        if (onListener != null){
                            onListener.onPushorderEmpty();
                        }
                        pushOrderEntity = null;
                        if (TomService.mTextToSpeech != null){
                            TomService.mTextToSpeech.stop();
                        }
                        TomService.speak(text);
                    }
                }
            }
            if ("orderCancelWithoutDriver".equals(action)){
                String data = intent.getStringExtra("data");
                JSONObject jsonObject = JSONObject.parseObject(data);
                String orderId = jsonObject.getString("orderId");

                String text = jsonObject.getString("text");
                if (pushOrderEntity != null){
                    // This is handled exactly like orderCancelByUser: it is matched on orderId,
                    // then the card is dropped and the text spoken.
                    if (orderId.equals(pushOrderEntity.getCid())){
                        pushorder_box.setVisibility(View.GONE);
                        if (onListener != null){
                            onListener.onPushorderEmpty();
                        }
                        pushOrderEntity = null;
                        if (TomService.mTextToSpeech != null){
                            TomService.mTextToSpeech.stop();
                        }
                        TomService.speak(text);
                    }
                }
            }
        }
    }

    /**
     * 根据状态切换显示的内容
     */
    public void changeView(int code,int hasCurrentOrder,JSONObject orderData) {
        // All five boxes are hidden first, so each call starts from a blank panel. The offer card
        // is not among them, so an offer on screen stays visible.
        this.orderData = orderData;
        waiting_box.setVisibility(View.GONE);
        netwrong_box.setVisibility(View.GONE);
        login_button.setVisibility(View.GONE);
        work_stop_tips.setVisibility(View.GONE);
        current_order_box.setVisibility(View.GONE);

        // Codes 44 and 110 return early, each showing only its own box.
        if (code == 44){
            login_button.setVisibility(View.VISIBLE);
            return;
        }

        // 网络连接错误
        if (code == 110){
            netwrong_box.setVisibility(View.VISIBLE);
            return;
        }

        // 停止接单
        if (code == 0){
            // Code 0 does not return, so the stop tip and the waiting box both show. Any code
            // other than 44 or 110 shows the waiting box. For example, code 0 with hasCurrentOrder
            // 1 shows the tip, the waiting box and the current-order box, while code 1 with 0
            // shows only the waiting box.
            work_stop_tips.setVisibility(View.VISIBLE);
        }
        // 听单中
        waiting_box.setVisibility(View.VISIBLE);

        // 当前订单
        if (hasCurrentOrder == 1){
            current_order_box.setVisibility(View.VISIBLE);
        }
    }

    /**
     * onPushorderEmpty fires when an offer is dropped by expiry, grab, ignore or cancel, but not
     * when a new offer replaces it.
     */
    public interface OnListener{
        void onPushorderEmpty();// 接受到的推单被解除了
        void onComplete();// 请求完成
        void onRequest();// 开始请求
        void onNetWrongClick();
    }

    public void setListener(OnListener listener){
        this.onListener = listener;
    }
}
