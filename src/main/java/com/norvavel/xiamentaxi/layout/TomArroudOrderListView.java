/*
 * Shows a refreshable list of nearby orders for the driver and lets the driver grab one. The list
 * is fetched from /driver/ArroundOrders with the bottom bar's current checkType, and each JSON
 * item becomes a HashMap that onConvert binds to a row. A row whose enable flag is true shows a
 * grab button, which posts the order id and current address to /driver/QiangDan2 and, on success,
 * opens OrderInTaking and finishes the host activity. Each request is bracketed by the optional
 * Listener's onRequest and onComplete, and setOrderCancel edits rows already on screen without a
 * network call.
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

public class TomArroudOrderListView extends LinearLayoutCompat {
    private Context mContext;
    private View rootView;
    private TomListView list_view;
    /**
     * The list most recently handed to list_view. It is replaced with a new list on each
     * successful fetch and changed in place by setOrderCancel.
     */
    private List<HashMap<String,Object>> listData;
    private final String TAG = "TomArroudOrderListView";
    /**
     * Filter value sent as checkType with every fetch. It stays 0 until the bottom bar reports a
     * radio change.
     */
    private  int checkType = 0;
    /**
     * Optional; every call site checks it for null first.
     */
    private Listener mListener;


    public TomArroudOrderListView(Context context) {
        super(context);
        mContext = context;
        // With attachToRoot true, inflate returns the root passed in, so rootView is this view
        // itself.
        rootView= LayoutInflater.from(mContext).inflate(R.layout.arroudorder_list,this,true);
        initView();
    }
    /**
     * Constructor used when the view is inflated from XML. Like the other constructor, it needs an
     * Activity context, because several callbacks cast mContext to Activity.
     */
    public TomArroudOrderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        rootView= LayoutInflater.from(mContext).inflate(R.layout.arroudorder_list,this,true);
        initView();
    }
    public void setListener(Listener listener){
        mListener = listener;
    }
    /**
     * Must run after inflation, since it looks up child views by id.
     */
    private void initView(){
        listData = new ArrayList<>();
        list_view = rootView.findViewById(R.id.list_view);
        // Sets the row layout and the row and refresh callbacks; the two false flags are passed as
        // they stand.
        list_view.initClass(R.layout.arroundorder_list_item, false, false, new TomListView.TomlistviewListener() {
            @Override
            public void onConvert(HashMap<String,Object> Info, BaseViewHolder holder) {
                AppCompatTextView pushorder_type = holder.findView(R.id.pushorder_type);
                pushorder_type.setText((CharSequence)Info.get("typeName"));
                AppCompatTextView pushorder_start = holder.findView(R.id.pushorder_start);
                pushorder_start.setText((CharSequence)Info.get("order_start_title"));
                AppCompatTextView pushorder_end = holder.findView(R.id.pushorder_end);
                // If order_end_lng is exactly "", a fixed placeholder is shown instead of a
                // destination. Any other value, including a missing key, shows order_end_title.
                pushorder_end.setText(!"".equals(Info.get("order_end_lng"))?(String)Info.get("order_end_title"):"未指定");

                AppCompatTextView statusView =  holder.findView(R.id.status_box);
                statusView.setText((String) Info.get("status"));

                String startTime = (String) Info.get("startTime");
                AppCompatTextView order_start_time_box = holder.findView(R.id.order_start_time_box);

                // An empty startTime hides the start-time line; otherwise the server text is shown
                // followed by a fixed suffix.
                if (!"".equals(startTime)){
                    order_start_time_box.setText(startTime+" 出发");
                    order_start_time_box.setVisibility(VISIBLE);
                } else {
                    order_start_time_box.setVisibility(GONE);
                }

                MaterialCardView qiangdan_button = holder.findView(R.id.qiangdan_button);
                // The key must hold a Boolean; if it is missing, unboxing null throws a
                // NullPointerException.
                boolean enable = (boolean) Info.get("enable");
                if (enable){
                    qiangdan_button.setVisibility(VISIBLE);
                } else {
                    qiangdan_button.setVisibility(GONE);
                }
                //物品
                int order_type = (int) Info.get("order_type");
                String item_text = (String) Info.get("order_item_desc");
                LinearLayoutCompat item_box = holder.findView(R.id.item_box);
                AppCompatTextView item_box_text = holder.findView(R.id.item_box_text);
                // Only order types 9 and 10 show the item-description box, and it is hidden for
                // every other type.
                if (order_type == 9 || order_type == 10){
                    item_box_text.setText(item_text);
                    item_box.setVisibility(VISIBLE);
                } else {
                    item_box.setVisibility(GONE);
                }
                //司机信息
                if (enable) { //可抢单
                    holder.findView(R.id.driver_box).setVisibility(GONE);
                    holder.findView(R.id.driver_addr_box).setVisibility(GONE);
                } else { //不可抢单
                    String driver_name = (String) Info.get("order_driver_name");
                    String vehicle_no = (String) Info.get("order_vehicle_no");
                    String order_conntedted_driver_addr = (String) Info.get("order_conntedted_driver_addr");
                    AppCompatTextView driver_name_box = holder.findView(R.id.driver_name);
                    AppCompatTextView addr_box = holder.findView(R.id.addr_box);
                    // The text is filled even when the section ends up hidden, so a recycled
                    // holder never keeps an older row's driver.
                    driver_name_box.setText( driver_name +" " +vehicle_no);
                    addr_box.setText(order_conntedted_driver_addr);
                    if (!"".equals(driver_name)){
                        holder.findView(R.id.driver_box).setVisibility(VISIBLE);
                        holder.findView(R.id.driver_addr_box).setVisibility(VISIBLE);
                    } else {
                        holder.findView(R.id.driver_box).setVisibility(GONE);
                        holder.findView(R.id.driver_addr_box).setVisibility(GONE);
                    }
                }
                //下单时间
                String orderTime = (String) Info.get("order_time");
                AppCompatTextView order_time_box = holder.findView(R.id.order_time_box);
                order_time_box.setText("下单时间："+orderTime);
                String orderId = (String) Info.get("order_cid");
                // The listener is reassigned on every bind, so a recycled button always posts the
                // current row's orderId.
                qiangdan_button.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The captured enable value is checked again at click time, so a click on
                        // a non-grabbable row sends nothing.
                        if(!enable){
                            return;
                        }
                        confirmQiangdan(orderId);
                    }
                });
            }

            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                checkArroundOrder();
            }
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {}
        });

        // An empty list is bound first, so the list shows nothing until the first fetch succeeds.
        list_view.setData(listData);

        ArroundOrderListBottom bottom_box = rootView.findViewById(R.id.bottom_box);
        bottom_box.setListener(new ArroundOrderListBottom.Listener() {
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
                // The type is stored before fresh runs, so the new request carries the newly
                // chosen filter.
                checkType = type;
                fresh();
            }
        });
    }

    //刷新
    public void fresh(){
        checkArroundOrder();
    }
    //周边
    private void checkArroundOrder(){
        // With no location fix, nothing is sent and onRequest is not called, so no
        // onRequest/onComplete pair happens.
        if (TomService.mTencentGeoLocation == null){
            return;
        }
        // onRequest fires before the post, and its matching onComplete is called from the complete
        // callback below.
        if (mListener != null ){
            mListener.onRequest();
        }
        HashMap<String,Object>  Params = new HashMap<>();
        Params.put("checkType",checkType);
        TomHttp.post(mContext, "/driver/ArroundOrders", Params, new TomHttp.postInterface() {
            @Override
            public void success(String str) {
                //刷新
                Log.d(TAG, "success: str:"+str);
                // A new list replaces listData, so a later setOrderCancel acts on the freshly
                // fetched maps.
                listData = new ArrayList<>();
                JSONObject res = JSONObject.parseObject(str);
                // The response must have a "data" array. Each element is turned back into JSON
                // text and parsed as a HashMap<String,Object>, so rows are plain maps that
                // onConvert reads by key.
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
                // Every failure shows the same fixed network toast; the str argument is not shown.
                Toast.makeText(mContext,"请检查网络",Toast.LENGTH_SHORT).show();
            }
            // Opens LoginActivity and finishes the host activity, so this list is not kept behind
            // the login screen.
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
     * A location fix is required because the request carries the current address. Without one, the
     * method shows a toast, speaks the message and returns before onRequest.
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
                // Stops whatever the shared TextToSpeech is saying before the success
                // announcement.
                if (TomService.mTextToSpeech != null ){
                    TomService.mTextToSpeech.stop();
                }
                TomService.speak("抢单成功");
                // The grabbed order's id is passed as the order_cid extra, and the host activity
                // is then finished.
                Intent intent = new Intent(mContext, OrderInTaking.class);
                intent.putExtra("order_cid", orderId);
                mContext.startActivity(intent);
                ((Activity)mContext).finish();
            }

            @Override
            public void fail(String str) {
                // Speaks a failure notice and shows the server's own message as a toast.
                TomService.speak("抢单失败");
                Toast.makeText(mContext,str,Toast.LENGTH_SHORT).show();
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
     * Marks every row whose order_cid matches. Setting enable to false hides the grab button and
     * may reveal driver details, and status is replaced with the cancelled text. The list is then
     * rebound to redraw it. orderCid must not be null, and a later fetch replaces these edits with
     * the server's data.
     */
    public void setOrderCancel(String orderCid) {
        for (int i = 0 ; i < listData.size() ; i++){
            if(orderCid.equals((String) listData.get(i).get("order_cid"))){
                listData.get(i).put("enable",false);
                listData.get(i).put("status","已取消");
            }
        }
        list_view.setData(listData);
    }

    /**
     * onRequest is called before each post and onComplete from that post's complete callback; a
     * host can use the pair to show and hide progress.
     */
    public interface Listener {
        void onRequest();
        void onComplete();
    }

}
