/*
 * Shows a refreshable list of city orders and lets the driver grab any row that is enabled. The
 * list is fetched from /driver/CityOrder with the bottom bar's checkType, and each JSON item is
 * parsed into a HashMap that onConvert binds to a row. Each row shows its time label, passenger
 * count and grab button. For an order whose order_is_connect is 1, the row also shows the driver
 * section with a color-coded status. A grab posts to /driver/QiangDan2 and, on success, opens
 * OrderInTaking. The optional Listener brackets every request with onRequest and onComplete.
 */
package com.norvavel.xiamentaxi.layout;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.google.android.material.card.MaterialCardView;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.norvavel.xiamentaxi.LoginActivity;
import com.norvavel.xiamentaxi.OrderInTaking;
import com.norvavel.xiamentaxi.R;
import com.norvavel.xiamentaxi.service.TomService;
import com.norvavel.xiamentaxi.tom.TomHttp;
import com.norvavel.xiamentaxi.tom.TomListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TomCityOrderListView extends LinearLayoutCompat {
    private Context mContext;
    private View rootView;
    private TomListView list_view;
    /**
     * Replaced with a new list on each successful fetch and changed in place by setOrderCancel.
     */
    private List<HashMap<String,Object>> listData;
    private final String TAG = "TomCityOrderListView";
    /**
     * Sent as checkType with every fetch; it stays 0 until the bottom bar's radio changes.
     */
    private  int checkType = 0;
    private Listener mListener;


    public TomCityOrderListView(Context context) {
        super(context);
        mContext = context;
        // inflate with attachToRoot true returns this view, so rootView is the view itself.
        rootView= LayoutInflater.from(mContext).inflate(R.layout.cityorder_list,this,true);
        initView();
    }
    public TomCityOrderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        rootView= LayoutInflater.from(mContext).inflate(R.layout.cityorder_list,this,true);
        initView();
    }
    public void setListener(Listener listener){
        mListener = listener;
    }
    private void initView(){
        listData = new ArrayList<>();
        list_view = rootView.findViewById(R.id.list_view);
        list_view.initClass(R.layout.cityorder_list_item, false, false, new TomListView.TomlistviewListener() {
            @Override
            public void onConvert(HashMap<String,Object> Info, BaseViewHolder holder) {
                // Logs every row map as it is bound.
                Log.d(TAG, "onConvert: data:"+Info);
                AppCompatTextView pushorder_type = holder.findView(R.id.pushorder_type);
                pushorder_type.setText((CharSequence)Info.get("typeName"));
                AppCompatTextView pushorder_start = holder.findView(R.id.pushorder_start);
                pushorder_start.setText((CharSequence)Info.get("order_start_title"));
                AppCompatTextView pushorder_end = holder.findView(R.id.pushorder_end);
                pushorder_end.setText(!"".equals(Info.get("order_end_lng"))?(String)Info.get("order_end_title"):"未指定");
                AppCompatTextView order_start_time_box = holder.findView(R.id.pushorder_time);
                String time_str = "";
                String startTime = (String) Info.get("startTime");
                // order_people_num must be present as an Integer, or the unboxing throws.
                int people_num = (int) Info.get("order_people_num") ;
                // An empty startTime gives the real-time label; otherwise the label is the booking
                // prefix followed by startTime. For example, with an empty startTime and 3 people
                // the line reads 实时单(3人). With 0 people no count is added.
                if ("".equals(startTime)){
                    time_str ="实时单";
                } else {
                    time_str = String.format("预订时间：%s",startTime);
                }
                order_start_time_box.setText( people_num > 0 ? ( time_str +"("+people_num+"人)" ) : time_str);
                MaterialCardView qiangdan_button = holder.findView(R.id.qiangdan_button);
                boolean enable = (boolean) Info.get("enable");
                // Visibility is set both ways because holders are reused.
                if (!enable){
                    qiangdan_button.setVisibility(GONE);
                } else {
                    qiangdan_button.setVisibility(VISIBLE);
                }
                String orderTime = (String) Info.get("order_time");
                AppCompatTextView order_time_box = holder.findView(R.id.order_time_box);
                order_time_box.setText("下单时间："+orderTime);
                String orderId = (String) Info.get("order_cid");
                // Reassigned on each bind so a recycled holder's button posts this row's orderId,
                // and enable is checked again at click time.
                qiangdan_button.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(!enable){
                          return;
                        }
                        confirmQiangdan(orderId);
                    }
                });
                // Both keys must be present as Integers, or unboxing throws during binding.
                int order_is_connect = (int) Info.get("order_is_connect");
                int order_is_cancel = (int) Info.get("order_is_cancel");
                // The driver section is filled and shown only for orders with order_is_connect
                // equal to 1; a reused holder hides it for the others.
                if ( order_is_connect == 1 ){
                    String addr_name = (String) Info.get("order_conntedted_driver_addr");
                    String driver_name = (String) Info.get("order_driver_name");
                    String vehicle_no = (String) Info.get("order_vehicle_no");
                    String status_text = (String) Info.get("status");
                    AppCompatTextView driver_addr_box = holder.findView(R.id.driver_addr_text);
                    AppCompatTextView driver_info_text = holder.findView(R.id.driver_text);
                    AppCompatTextView order_status = holder.findView(R.id.order_status);
                    driver_info_text.setText(String.format("%s %s",driver_name,vehicle_no));
                    // Only these three exact status texts set a color. Any other text leaves the
                    // color the holder already had.
                    if ("行程中".equals(status_text)){
                        order_status.setTextColor(getResources().getColor(R.color.Success));
                    }
                    if ("已结束".equals(status_text)){
                        order_status.setTextColor(getResources().getColor(R.color.black));
                    }
                    if ("已取消".equals(status_text)){
                        order_status.setTextColor(getResources().getColor(R.color.Disabled));
                    }
                    order_status.setText(status_text);
                    holder.findView(R.id.driver_box).setVisibility(VISIBLE);
                    driver_addr_box.setText(addr_name);
                    holder.findView(R.id.driver_addr).setVisibility(VISIBLE);
                } else {
                    holder.findView(R.id.driver_box).setVisibility(GONE);
                    holder.findView(R.id.driver_addr).setVisibility(GONE);
                }
            }

            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                checkCityOrder();
            }
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {}
        });

        // An empty list is bound first, so the list shows nothing until the first fetch succeeds.
        list_view.setData(listData);

        CityOrderListBottom bottom_box = rootView.findViewById(R.id.bottom_box);
        bottom_box.setListener(new CityOrderListBottom.Listener() {
            @Override
            public void onBack() {
                ((Activity)mContext).finish();
            }

            @Override
            public void onFresh() {
                fresh();
            }

            @Override
            public void onRadioChange(int type) {
                // The type is stored before fresh runs, so the request uses the new filter.
                checkType = type;
                fresh();
            }
        });
    }

    //刷新
    public void fresh(){
        checkCityOrder();
    }
    //订单列表
    private void checkCityOrder(){
        // Without a location fix, nothing is sent and the Listener is not notified.
        if (TomService.mTencentGeoLocation == null){
            return;
        }
        // onRequest fires before the post; the complete callback below calls the matching
        // onComplete.
        if (mListener != null ){
            mListener.onRequest();
        }
        HashMap<String,Object>  Params = new HashMap<>();
        Params.put("checkType",checkType);
        TomHttp.post(mContext, "/driver/CityOrder", Params, new TomHttp.postInterface() {
            @Override
            public void success(String str) {
                //刷新
                listData = new ArrayList<>();
                // The response must hold a "data" array. Each element is parsed back from its JSON
                // text into a HashMap<String,Object>, and the new list replaces the old one.
                JSONObject res = JSONObject.parseObject(str);
                JSONArray datas = res.getJSONArray("data");
                for (int i = 0; i < datas.size(); i++) {
                    JSONObject itemObject = datas.getJSONObject(i);
                    String itemJson = itemObject.toJSONString();
                    HashMap<String, Object> tempData= JSONObject.parseObject(itemJson, new TypeReference<HashMap<String, Object>>(){});
                    listData.add(tempData);
                }
                list_view.setData(listData);
            }
            @Override
            public void fail(String str) {
                // An empty message shows a fixed network toast; otherwise the server's text is
                // shown as it is.
                if("".equals(str)){
                    Toast.makeText(mContext,"请检查网络",Toast.LENGTH_SHORT).show();
                }else{
                    Toast.makeText(mContext,str,Toast.LENGTH_SHORT).show();
                }
            }
            // Opens LoginActivity and finishes the host activity.
            public void login() {
                //跳转登录页面
                Intent intent = new Intent(mContext, LoginActivity.class);
                mContext.startActivity(intent);
                ((Activity)mContext).finish();
            }
            @Override
            public void complete() {
                if (mListener != null ){
                    mListener.onComplete();
                }
            }
        });
    }

    /**
     * The current address is required, so without a location fix the method shows a toast, speaks
     * the message and returns before onRequest.
     */
    private void confirmQiangdan(String orderId){
        if (TomService.mTencentGeoLocation == null){
            Toast.makeText(mContext,"当前定位不稳定，请重试",Toast.LENGTH_SHORT).show();
            TomService.speak("当前定位不稳定，请重试");
            return;
        }
        if (mListener != null ){
            mListener.onRequest();
        }
        HashMap<String,Object>  Params = new HashMap<>();
        Params.put("orderId",orderId);
        Params.put("addr",TomService.mTencentGeoLocation.getLocation().getAddress());
        TomHttp.post(mContext, "/driver/QiangDan2", Params, new TomHttp.postInterface() {
            @Override
            public void success(String str) {
                // Stops the shared TextToSpeech's current speech before the success announcement,
                // then opens OrderInTaking with the order_cid extra and finishes the host
                // activity.
                if (TomService.mTextToSpeech != null ){
                    TomService.mTextToSpeech.stop();
                }
                TomService.speak("抢单成功");
                Intent intent = new Intent(mContext, OrderInTaking.class);
                intent.putExtra("order_cid", orderId);
                mContext.startActivity(intent);
                ((Activity)mContext).finish();
            }

            @Override
            public void fail(String str) {
                // On failure it only speaks a notice; no toast is shown here.
                TomService.speak("抢单失败");
            }
            public void login() {
                //跳转登录页面
                Intent intent = new Intent(mContext, LoginActivity.class);
                mContext.startActivity(intent);
                ((Activity)mContext).finish();
            }
            @Override
            public void complete() {
                if (mListener != null ){
                    mListener.onComplete();
                }
            }
        });
    }

    /**
     * Clears enable on every row whose order_cid matches, which hides its grab button once the
     * list is rebound. Status and driver fields are not changed here. orderCid must not be null,
     * and the next fetch replaces these maps.
     */
    public void setOrderCancel(String orderCid) {
        for (int i = 0 ; i < listData.size() ; i++){
            if(orderCid.equals((String) listData.get(i).get("order_cid"))){
                listData.get(i).put("enable",false);
            }
        }
        list_view.setData(listData);
    }

    /**
     * onRequest is called before each post and onComplete from that post's complete callback, so a
     * host can show and hide progress around it.
     */
    public interface Listener {
        void onRequest();
        void onComplete();
    }

}
