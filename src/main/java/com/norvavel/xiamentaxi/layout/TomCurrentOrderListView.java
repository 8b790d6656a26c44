/*
 * Lists the driver's current orders, fetched with a POST to /driver/CurrentOrder and shown through
 * TomListView, with a bottom bar that refreshes, filters or closes the screen. Each server row is
 * copied into a HashMap and bound either as a normal order card or as a telephone order with a
 * recording, a finish button and a call button. The filter chosen in the bottom bar is kept in
 * checkType and sent with every refresh. Both network calls report start and end to an optional
 * Listener and both open LoginActivity when the login callback fires.
 */
package com.norvavel.xiamentaxi.layout;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.google.android.material.card.MaterialCardView;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.norvavel.xiamentaxi.LoginActivity;
import com.norvavel.xiamentaxi.R;
import com.norvavel.xiamentaxi.service.TomService;
import com.norvavel.xiamentaxi.tom.TomHttp;
import com.norvavel.xiamentaxi.tom.TomListView;
import com.norvavel.xiamentaxi.tom.TomOrderPage;
import com.norvavel.xiamentaxi.tom.TomUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TomCurrentOrderListView extends LinearLayoutCompat {

    private final String TAG = "TomCurrentOrderListView";
    private View rootView;
    private TomListView list_view;
    private Context mContext;
    private List<HashMap<String,Object>> listData;
    /**
     * Filter value from the bottom bar's radio group, starting at 0 and sent as checkType on each
     * refresh.
     */
    private int checkType = 0;
    /**
     * Single player for phone-order recordings; playAudio releases it before it creates the next
     * one.
     */
    private MediaPlayer mediaPlayer;
    private OrderListBottom bottom_box_0;

    public TomCurrentOrderListView(Context context) {
        super(context);
        this.mContext = context;
        rootView = LayoutInflater.from(context).inflate(R.layout.tom_current_order_listview, this, true);
        initView();
    }

    /**
     * Lets the host show progress: onRequest fires before a request is sent, and onComplete is
     * forwarded from the request's complete callback.
     */
    public interface Listener {
        void onRequest();
        void onComplete();
    }

    private Listener mListener;
    public void setListener(Listener listener) {
        this.mListener = listener;
    }

    public TomCurrentOrderListView(Context context,@Nullable AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        rootView = LayoutInflater.from(context).inflate(R.layout.tom_list, this, true);
        initView();

    }

    /**
     * Binds the list to listData, which starts empty, and wires the bottom bar; nothing is fetched
     * here, so rows appear only after fresh() is called.
     */
    private void initView() {
        listData = new ArrayList<>();

        list_view = rootView.findViewById(R.id.list_view);
        list_view.initClass(R.layout.currentorder_list_item, false, false, new TomListView.TomlistviewListener() {
            @Override
            public void onConvert(HashMap<String, Object> map, BaseViewHolder holder) {
                // Every row must carry a non-null Boolean isTelOrder, and the int casts below
                // expect Integer values for order_people_num and order_type. Both boxes are hidden
                // first so a reused holder never keeps the previous row's layout.
                Boolean isTelOrder = (Boolean) map.get("isTelOrder");

                holder.findView(R.id.normal_box).setVisibility(View.GONE);
                holder.findView(R.id.tel_box).setVisibility(View.GONE);

                if (!isTelOrder) {
                    holder.findView(R.id.normal_box).setVisibility(View.VISIBLE);
                    AppCompatTextView pushorder_type = holder.findView(R.id.pushorder_type);
                    pushorder_type.setText((String) map.get("typeName"));

                    AppCompatTextView pushorder_start = holder.findView(R.id.pushorder_start);
                    pushorder_start.setText((String) map.get("order_start_title"));

                    AppCompatTextView pushorder_end = holder.findView(R.id.pushorder_end);
                    // The destination falls back to a fixed placeholder only when order_end_lng is
                    // exactly the empty string; a missing key still shows order_end_title.
                    pushorder_end.setText(!"".equals(map.get("order_end_lng")) ? (String) map.get("order_end_title") : "未指定");

                    AppCompatTextView pushorder_time = holder.findView(R.id.pushorder_time);
                    String startTime = (String) map.get("startTime");
                    int order_people_num = (int) map.get("order_people_num");

                    // Example: an empty startTime with order_people_num 3 gives the real-time
                    // label followed by (3人). A non-empty startTime gives the formatted booking
                    // time instead, and a count of 0 adds nothing.
                    String timeText = "";
                    if ("".equals(startTime)) {
                        timeText = "实时单";
                    } else {
                        timeText = String.format("预订时间：%s", startTime);
                    }
                    if (order_people_num > 0) {
                        timeText += "(" + order_people_num + "人)";
                    }
                    pushorder_time.setText(timeText);

                    LinearLayoutCompat item_box = holder.findView(R.id.item_box);
                    AppCompatTextView item_text = holder.findView(R.id.item_text);
                    int order_type = (int) map.get("order_type");
                    String order_item_desc = (String) map.get("order_item_desc");
                    // The item description box shows only for order types 9 and 10 and is hidden
                    // otherwise, again so reused holders stay correct.
                    if (order_type == 9 || order_type == 10) {
                        item_text.setText(order_item_desc);
                        item_box.setVisibility(View.VISIBLE);
                    } else {
                        item_box.setVisibility(View.GONE);
                    }

                    MaterialCardView qiangdan_button = holder.findView(R.id.qiangdan_button);
                    boolean enable = (boolean) map.get("enable");
                    // Grays the grab button for rows marked as not enabled; checkCurrentOrder
                    // marks each row it loads as enabled.
                    if (!enable) {
                        qiangdan_button.setCardBackgroundColor(getResources().getColor(R.color.gray));
                    }


                    String order_time = (String) map.get("order_time");
                    AppCompatTextView order_time_box = holder.findView(R.id.order_time_box);
                    order_time_box.setText("下单时间：" + order_time);

                    String mobile = (String) map.get("mobile");

                    AppCompatTextView user_mobile = holder.findView(R.id.user_mobile);
                    user_mobile.setText(mobile);

                    holder.findView(R.id.go_order).setOnClickListener(view -> {
                        // The row map is round-tripped through a JSON string to get the JSONObject
                        // the order page takes.
                        JSONObject order = JSONObject.parseObject(JSONObject.toJSONString(map));
                        TomOrderPage.goOrderInService(order, mContext);
                    });
                }

                if (isTelOrder) {
                    holder.findView(R.id.tel_box).setVisibility(View.VISIBLE);

                    AppCompatTextView time_box = holder.findView(R.id.time_box);
                    time_box.setText((String) map.get("insertTime"));

                    String record = (String) map.get("record");
                    // Values are read into locals so each click handler keeps this row's
                    // recording, cid and phone number.
                    holder.findView(R.id.listen_button).setOnClickListener(view -> {
                        playAudio(record);
                    });

                    String cid = (String) map.get("cid");
                    holder.findView(R.id.tel_finish).setOnClickListener(view -> {
                        finishTelOrder(cid);
                    });

                    String mobileStr = (String) map.get("mobileStr");

                    String mobile = (String) map.get("mobile");
                    AppCompatTextView mobile_text = holder.findView(R.id.mobile_text);
                    mobile_text.setText(mobileStr);
                    holder.findView(R.id.mobile_box).setOnClickListener(view -> {
                        // The cast needs this view to sit in an Activity context, as onBack and
                        // the login callbacks also do.
                        TomUtils.callPhone((Activity) mContext, mobile);
                    });
                }
            }

            // List-level refresh and load-more callbacks do nothing here; reloading is reached
            // through fresh() from the bottom bar.
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {

            }

            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {

            }
        });
        list_view.setData(listData);

        bottom_box_0 = rootView.findViewById(R.id.bottom_box_0);
        bottom_box_0.setListener(new OrderListBottom.Listener() {
            @Override
            public void onFresh() {
                fresh();
            }

            @Override
            public void onBack() {
                Activity activity = (Activity) mContext;
                activity.finish();
            }

            @Override
            public void onRadioChange(int type) {
                // The new filter is stored before refreshing so that the request sends it.
                checkType = type;
                fresh();
            }
        });
    }

    /**
     * Stops and releases any clip that is already playing, so only one recording plays at a time.
     */
    private void playAudio(String record){
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        Uri u = Uri.parse(record);
        mediaPlayer = MediaPlayer.create(mContext, u);
        // create returns null when the recording cannot be loaded
        if (mediaPlayer != null) {
            mediaPlayer.start();
        }
    }

    /**
     * Public entry point for reloading; it delegates to checkCurrentOrder, which does nothing
     * until a location exists.
     */
    public void fresh() {
        checkCurrentOrder();
    }

    /**
     * Posts cid as orderId to mark a phone order done. On success any speech in progress is
     * stopped before the confirmation is spoken, then the list reloads; on failure a spoken
     * message plays rather than a toast.
     */
    private void finishTelOrder(String cid) {
        if (mListener != null) {
            mListener.onRequest();
        }
        HashMap<String, Object> data = new HashMap<>();
        data.put("orderId", cid);
        TomHttp.post(mContext, "/driver/QiangDanTelFinish", data, new TomHttp.postInterface() {
            @Override
            public void success(String str) {
                if (TomService.mTextToSpeech != null) {
                    TomService.mTextToSpeech.stop();
                }
                TomService.speak("完成订单");
                fresh();

            }

            @Override
            public void fail(String msg) {
                TomService.speak("操作失败");
            }

            @Override
            public void login() {
                // Opens the login screen and closes the hosting activity.
                Intent intent = new Intent(mContext, LoginActivity.class);
                mContext.startActivity(intent);
                Activity activity = (Activity) mContext;
                activity.finish();
            }

            @Override
            public void complete() {
                if (mListener != null) {
                    mListener.onComplete();
                }
            }
        });
    }


    private void checkCurrentOrder() {
        // No request is made, and the Listener gets no onRequest, until the service holds a
        // location object.
        if (TomService.mTencentGeoLocation == null) {
            return;
        }

        if (mListener != null) {
            mListener.onRequest();
        }

        HashMap<String, Object> data = new HashMap<>();
        data.put("checkType", checkType);

        TomHttp.post(mContext, "/driver/CurrentOrder", data, new TomHttp.postInterface() {
            @Override
            public void success(String str) {
                Log.d(TAG, "success: str:" + str);
                // A new list is built and handed to list_view on each fetch, and the previous
                // fetch's rows are dropped rather than edited in place.
                listData = new ArrayList<>();

                JSONArray rows = JSONObject.parseObject(str).getJSONArray("data");

                for (int i = 0; i < rows.size(); i++) {
                    // Each JSON object becomes a HashMap<String,Object> so onConvert can read its
                    // fields by key.
                    HashMap<String,Object> row = JSONObject.parseObject(rows.getJSONObject(i).toJSONString(), new TypeReference<HashMap<String, Object>>(){});

                    row.put("enable", true);
                    listData.add(row);
                }

                list_view.setData(listData);
            }

            @Override
            public void fail(String msg) {
                // Shows the server's message when there is one, otherwise a generic network hint.
                if (!"".equals(msg)) {
                    Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(mContext, "请检查网络", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void login() {
                Intent intent = new Intent(mContext, LoginActivity.class);
                mContext.startActivity(intent);
                Activity activity = (Activity) mContext;
                activity.finish();
            }

            @Override
            public void complete() {
                if (mListener != null) {
                    mListener.onComplete();
                }
            }
        });
    }
}
