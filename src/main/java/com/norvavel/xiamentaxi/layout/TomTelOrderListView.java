/*
 * Shows a refreshable list of phone-call taxi orders loaded from the server, and lets the driver
 * replay a call's recording, phone the passenger or grab an open order. initView binds each row
 * through TomListView, and pull-to-refresh plus the bottom bar's refresh and radio buttons all
 * lead to initData, which posts the current checkType filter and replaces the list with the parsed
 * rows. A grab button goes through confirmTelQiangdan, which needs a current location from
 * TomService. Both requests bracket themselves with the optional Listener's onRequest and
 * onComplete, and the code casts mContext to Activity, so the view must live inside an Activity.
 */
package com.norvavel.xiamentaxi.layout;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.audiofx.LoudnessEnhancer;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.google.android.material.card.MaterialCardView;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.norvavel.xiamentaxi.LoginActivity;
import com.norvavel.xiamentaxi.R;
import com.norvavel.xiamentaxi.service.TomService;
import com.norvavel.xiamentaxi.tom.TomHttp;
import com.norvavel.xiamentaxi.tom.TomListView;
import com.norvavel.xiamentaxi.tom.TomUtils;
import com.norvavel.xiamentaxi.tom.TomVolumeUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 电召订单列表
 * */
public class TomTelOrderListView extends LinearLayoutCompat {
    private final String TAG = "TomTelOrderListView";
    private Context mContext;
    private TomListView list_view;
    private View rootView;
    /**
     * Replaced by a fresh list on every successful load rather than mutated, and then handed to
     * list_view again.
     */
    private List<HashMap<String, Object>> listData;
    /**
     * Filter sent as "checkType" with every list request; starts at 0 and is overwritten by the
     * bottom bar's radio selection.
     */
    private int checkType = 0;
    /**
     * Optional; while null, the request start and end callbacks are skipped.
     */
    private Listener mListener;
    /**
     * At most one player and its loudness effect are held at a time; playAudio replaces both.
     */
    private MediaPlayer mediaPlayer;
    private LoudnessEnhancer loudnessEnhancer;

    public TomTelOrderListView(Context context) {
        super(context);
        mContext = context;
        // With attachToRoot true, inflate returns this view itself, so rootView lookups search
        // this view's children.
        rootView = LayoutInflater.from(context).inflate(R.layout.telorder_list, this, true);
        initView();
    }

    public TomTelOrderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        rootView = LayoutInflater.from(context).inflate(R.layout.telorder_list, this, true);
        initView();
    }

    public void setListener(Listener mListener) {
        this.mListener = mListener;
    }

    private void initView() {
        listData = new ArrayList<>();
        list_view = rootView.findViewById(R.id.list_view);
        // Rows use telorder_list_item; a pull-to-refresh reloads everything through initData, and
        // load-more does nothing, so each load shows the whole list.
        list_view.initClass(R.layout.telorder_list_item, false, false, new TomListView.TomlistviewListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                initData();
            }

            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {

            }

            @Override
            public void onConvert(HashMap<String, Object> data, BaseViewHolder holder) {
                Log.d(TAG, "onConvert: data:" + data);
                AppCompatTextView time_box = holder.findView(R.id.time_box);
                time_box.setText((String) data.get("insertTime"));
                AppCompatTextView statusView = holder.findView(R.id.status_box);
                String status = (String) data.get("status");
                statusView.setText(status);
                // Captured per row, so each listen button plays its own row's recording URL.
                String record = (String) data.get("record");
                holder.findView(R.id.listen_button).setOnClickListener(
                        new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                playAudio(record);
                            }
                        }
                );
                // Both branches set visibility because holders are reused, so a row without
                // vehicleNo must not keep the driver box from an earlier row.
                if (data.get("vehicleNo") == null) {
                    holder.findView(R.id.driver_box).setVisibility(View.GONE);
                } else {
                    String vehicleNo = (String) data.get("vehicleNo");
                    AppCompatTextView vehicle_box = holder.findView(R.id.vehicle_box);
                    vehicle_box.setText("车牌号：" + vehicleNo);
                    String driverAddr = (String) data.get("driverAddr");
                    AppCompatTextView addr_box = holder.findView(R.id.addr_box);
                    addr_box.setText("接单点：" + driverAddr);
                    holder.findView(R.id.driver_box).setVisibility(View.VISIBLE);
                }
                String telOrderCid = (String) data.get("cid");
                MaterialCardView qiangdan_button = holder.findView(R.id.qiangdan_button);
                // Only rows whose status is exactly "未接单" get a working grab button; every other
                // row hides it and shows qiangdan_button_fack instead.
                if ("未接单".equals(status)) {
                    qiangdan_button.setOnClickListener(
                            new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    confirmTelQiangdan(telOrderCid);
                                }
                            }
                    );
                    qiangdan_button.setVisibility(View.VISIBLE);
                    holder.findView(R.id.qiangdan_button_fack).setVisibility(View.GONE);
                } else {
                    qiangdan_button.setVisibility(View.GONE);
                    holder.findView(R.id.qiangdan_button_fack).setVisibility(View.VISIBLE);
                }
                //电话
                String mobileText = (String) data.get("mobileStr");
                String mobile = (String) data.get("mobile");
                AppCompatTextView mobile_text = holder.findView(R.id.mobile_text);
                mobile_text.setText(mobileText);
                // isMine must be present as an integer, since the cast unboxes it. 0 hides the
                // phone icon and only 1 makes a tap dial, so a value of 2 would show the icon
                // while a tap does nothing.
                int isMine = (int) data.get("isMine");
                if (isMine == 0) {
                    holder.findView(R.id.tel_img).setVisibility(View.GONE);
                } else {
                    holder.findView(R.id.tel_img).setVisibility(View.VISIBLE);
                }
                holder.findView(R.id.mobile_box).setOnClickListener(
                        new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (isMine == 1)
                                    TomUtils.callPhone((Activity) mContext, mobile);
                            }
                        }
                );
            }
        });
        // Gives the list an empty data set until the first load finishes.
        list_view.setData(listData);
        TelOrderListBottom tel_bottom = rootView.findViewById(R.id.tel_bottom);
        tel_bottom.setListener(
                new TelOrderListBottom.Listener() {
                    // Back closes the host Activity, which relies on mContext being an Activity.
                    @Override
                    public void onBack() {
                        ((Activity) mContext).finish();
                    }

                    @Override
                    public void onFresh() {
                        fresh();
                    }

                    @Override
                    public void onRadioChange(int type) {
                        // Stored before fresh runs, so the new request already carries the newly
                        // chosen filter.
                        checkType = type;
                        fresh();
                    }
                }
        );
    }

    /**
     * Releasing the previous player and its effect first keeps one clip playing at a time and
     * frees their native resources.
     */
    private void playAudio(String url) {
        if (mediaPlayer != null) {
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (loudnessEnhancer != null) {
            loudnessEnhancer.release();
            loudnessEnhancer = null;
        }
        // MediaPlayer.create returns null when the source cannot be prepared; getAudioSessionId
        // then throws, and the catch shows the bad-sound-file toast.
        Uri uri = Uri.parse(url);
        try {
            mediaPlayer = MediaPlayer.create(mContext, uri);
            loudnessEnhancer = new LoudnessEnhancer(mediaPlayer.getAudioSessionId());
            // The target gain is in millibels, so a volume value of 0.5 gives 0.5 × 2000 = 1000
            // mB, and a value of 0 adds no gain.
            loudnessEnhancer.setTargetGain((int) (TomVolumeUtil.getVolume(mContext) * 2000));
            loudnessEnhancer.setEnabled(true);
            mediaPlayer.start();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(mContext, "声音文件有误", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Public entry point for a reload; it does the same work as initData.
     */
    public void fresh() {
        initData();
    }

    public void initData() {
        // Paired with onComplete in the complete callback, so a host can show and hide a busy
        // state around the request.
        if (mListener != null) mListener.onRequest();
        HashMap<String, Object> map = new HashMap<>();
        map.put("checkType", checkType);
        TomHttp.post(mContext, "/driver/CompanyTelOrders", map, new TomHttp.postInterface() {
            @Override
            public void success(String result) {
                listData = new ArrayList<>();
                // Expects an object whose "data" field is an array of row objects; an empty array
                // leaves the list empty.
                JSONObject data = JSONObject.parseObject(result);
                JSONArray arr = data.getJSONArray("data");
                for (int i = 0; i < arr.size(); i++) {
                    JSONObject obj = arr.getJSONObject(i);
                    HashMap<String, Object> row = TomUtils.jsonObjectToHashMap(obj);
                    listData.add(row);
                }
                list_view.setData(listData);
            }

            @Override
            public void fail(String message) {
                // An empty message falls back to a generic check-your-network toast.
                if (!"".equals(message)) Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
                else {
                    Toast.makeText(mContext, "请检查网络", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void login() {
                Intent intent = new Intent(mContext, LoginActivity.class);
                mContext.startActivity(intent);
                ((Activity) mContext).finish();
            }

            @Override
            public void complete() {
                if (mListener != null) mListener.onComplete();
            }
        });
    }

    private void confirmTelQiangdan(String orderId) {
        // Without a current location, the code only warns by toast and speech; no request is sent
        // and onRequest is not called.
        if (TomService.mTencentGeoLocation == null) {
            Toast.makeText(mContext, "当前定位不稳定，请重试", Toast.LENGTH_SHORT).show();
            TomService.speak("当前定位不稳定，请重试");
        } else {
            if (mListener != null) mListener.onRequest();
            HashMap<String, Object> map = new HashMap<>();
            map.put("orderId", orderId);
            // The driver's current address is sent along with the order id.
            map.put("addr", TomService.mTencentGeoLocation.getLocation().getAddress());
            TomHttp.post(mContext, "/driver/QiangDanTel2", map, new TomHttp.postInterface() {
                @Override
                public void success(String result) {
                    // Stops any speech still playing so "抢单成功" is heard at once, then closes the
                    // Activity.
                    if (TomService.mTextToSpeech != null) TomService.mTextToSpeech.stop();
                    TomService.speak("抢单成功");
                    ((Activity) mContext).finish();
                }

                @Override
                public void fail(String message) {
                    // A failure is spoken only; the server message is not shown.
                    TomService.speak("抢单失败");
                }

                @Override
                public void login() {
                    Intent intent = new Intent(mContext, LoginActivity.class);
                    mContext.startActivity(intent);
                    ((Activity) mContext).finish();
                }

                @Override
                public void complete() {
                    if (mListener != null) mListener.onComplete();
                }
            });
        }
    }

    /**
     * onRequest fires when a list or grab request starts, and onComplete fires from that request's
     * complete callback.
     */
    public interface Listener {
        void onRequest();

        void onComplete();
    }
}
