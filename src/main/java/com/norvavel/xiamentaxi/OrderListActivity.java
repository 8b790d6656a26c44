/*
 * Shows four order lists as swipeable pages, switched either by swiping or by tapping one of four
 * bottom boxes, with a coloured underline marking the active box. Every page-selection change goes
 * through the pager's listener, which updates currentIndex, recolours the underlines and reloads
 * only the visible list. Each list view reports when its request starts and ends, and all four
 * share one loading overlay. A broadcast receiver, registered in onCreate and unregistered in
 * onDestroy, reloads the nearby or phone list when matching events arrive, whichever page is
 * showing.
 */
package com.norvavel.xiamentaxi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerTabStrip;
import androidx.viewpager.widget.ViewPager;

import com.norvavel.xiamentaxi.layout.OrderListViewPagerAdapter;
import com.norvavel.xiamentaxi.layout.TomArroudOrderListView;
import com.norvavel.xiamentaxi.layout.TomCityOrderListView;
import com.norvavel.xiamentaxi.layout.TomCurrentOrderListView;
import com.norvavel.xiamentaxi.layout.TomTelOrderListView;
import com.norvavel.xiamentaxi.tom.TomOnViewPagerChange;

import java.util.ArrayList;
import java.util.List;

/**
 * Hosts four order lists in a ViewPager. Page positions are fixed: 0 nearby, 1 phone, 2 intercity,
 * 3 current. The view list, the titles, bottom_box_N and freshCurrent must all keep this order.
 */
public class OrderListActivity extends AppCompatActivity {
    private final String TAG = "OrderListActivity";
    private ViewPager view_pager;
    /**
     * Starts at 0, matching the page a freshly adapted ViewPager shows, so the underline and the
     * refresh in onResume agree before any page event arrives.
     */
    private int currentIndex = 0;
    private List<View> mViewList = new ArrayList<>();
    private TomCurrentOrderListView tomCurrentOrderListView;
    private TomArroudOrderListView tomArroudOrderListView;
    private TomTelOrderListView tomTelOrderListView;
    private TomCityOrderListView tomCityOrderListView;
    private MyBroadcastReceiver myBroadcastReceiver;
    private String targetIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_list);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Must run before the jump below, because it creates view_pager and installs the listener
        // that keeps currentIndex in step.
        initView();
        //注册广播接收器
        initReceiver();
        // An absent extra yields null, and "current".equals(null) is false, so without the extra
        // the activity stays on page 0.
        targetIndex =getIntent().getStringExtra("targetIndex");
        if("current".equals(targetIndex)){
            // setCurrentItem triggers the page listener's onPageSelected, which sets currentIndex
            // to 3, so the following changeNavColor highlights bottom_box_line_3.
            view_pager.setCurrentItem(3);
            changeNavColor();
        }
    }
    private void initView() {
        PagerTabStrip pt = findViewById(R.id.pt);
        pt.setTextSize(TypedValue.COMPLEX_UNIT_SP,18);//文字大小
        view_pager = findViewById(R.id.view_pager);
        view_pager.setOffscreenPageLimit(0);
        // Each list calls onRequest when it starts loading and onComplete when it finishes. All
        // four toggle the same loading_box overlay.
        tomCurrentOrderListView      = new TomCurrentOrderListView(OrderListActivity.this);
        tomCurrentOrderListView.setListener(new TomCurrentOrderListView.Listener() {
            @Override
            public void onComplete() {
                hideLoading();
            }
            @Override
            public void onRequest() {
                showLoading();
            }
        });
        tomArroudOrderListView  = new TomArroudOrderListView(OrderListActivity.this);
        tomArroudOrderListView.setListener(new TomArroudOrderListView.Listener() {
            @Override
            public void onComplete() {
                hideLoading();
            }
            @Override
            public void onRequest() {
                showLoading();
            }
        });
        tomTelOrderListView     = new TomTelOrderListView(OrderListActivity.this);
        tomTelOrderListView.setListener(new TomTelOrderListView.Listener() {
            @Override
            public void onComplete() {
                hideLoading();
            }
            @Override
            public void onRequest() {
                showLoading();
            }
        });

        tomCityOrderListView    = new TomCityOrderListView(OrderListActivity.this);
        tomCityOrderListView.setListener(new TomCityOrderListView.Listener() {
            @Override
            public void onComplete() {
                hideLoading();
            }
            @Override
            public void onRequest() {
                showLoading();
            }
        });
        // The insertion order here fixes each view's page position, so it must line up index for
        // index with mTitleList and the bottom boxes.
        mViewList.add(tomArroudOrderListView);        //把每一个页面放进ViewPager里
        mViewList.add(tomTelOrderListView);           //把每一个页面放进ViewPager里
        mViewList.add(tomCityOrderListView);          //把每一个页面放进ViewPager里
        mViewList.add(tomCurrentOrderListView);
        List<String> mTitleList = new ArrayList<>();
        mTitleList.add("附近订单");
        mTitleList.add("电话订单");
        mTitleList.add("城际订单");
        mTitleList.add("当前订单");
        // The adapter pairs mViewList.get(i) with mTitleList.get(i). For example, position 3 shows
        // tomCurrentOrderListView under the fourth title.
        view_pager.setAdapter(new OrderListViewPagerAdapter(OrderListActivity.this, mViewList, mTitleList));
        view_pager.addOnPageChangeListener(new TomOnViewPagerChange(){
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // This is the only place currentIndex changes. Both the tab colours and freshCurrent
                // depend on it.
                currentIndex =position;
                changeNavColor();
                freshCurrent();
            }
        });

        // The click handlers do not set currentIndex themselves; they rely on onPageSelected.
        // Tapping the already selected box fires no page event, so changeNavColor just repaints
        // the unchanged highlight.
        findViewById(R.id.bottom_box_0).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                view_pager.setCurrentItem(0);
                changeNavColor();
            }
        });
        findViewById(R.id.bottom_box_1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                view_pager.setCurrentItem(1);
                changeNavColor();
            }
        });
        findViewById(R.id.bottom_box_2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                view_pager.setCurrentItem(2);
                changeNavColor();
            }
        });
        findViewById(R.id.bottom_box_3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                view_pager.setCurrentItem(3);
                changeNavColor();
            }
        });
    }

    /**
     * Paints all four underlines gray, then paints the one matching currentIndex in primary. For
     * example, with currentIndex 2 only bottom_box_line_2 turns primary. A value outside 0..3
     * would leave all four gray.
     */
    private void changeNavColor() {
        TextView bottom_box_line_0 = findViewById(R.id.bottom_box_line_0);
        TextView bottom_box_line_1 = findViewById(R.id.bottom_box_line_1);
        TextView bottom_box_line_2 = findViewById(R.id.bottom_box_line_2);
        TextView bottom_box_line_3 = findViewById(R.id.bottom_box_line_3);
        bottom_box_line_0.setBackgroundColor(getResources().getColor(R.color.gray));
        bottom_box_line_1.setBackgroundColor(getResources().getColor(R.color.gray));
        bottom_box_line_2.setBackgroundColor(getResources().getColor(R.color.gray));
        bottom_box_line_3.setBackgroundColor(getResources().getColor(R.color.gray));
        if(currentIndex == 0){
            bottom_box_line_0.setBackgroundColor(getResources().getColor(R.color.primary));
        }
        if(currentIndex == 1){
            bottom_box_line_1.setBackgroundColor(getResources().getColor(R.color.primary));
        }
        if(currentIndex == 2){
            bottom_box_line_2.setBackgroundColor(getResources().getColor(R.color.primary));
        }
        if(currentIndex == 3){
            bottom_box_line_3.setBackgroundColor(getResources().getColor(R.color.primary));
        }
    }


    /**
     * Looks up loading_box on every call instead of caching it; the view is owned by the activity
     * layout.
     */
    private void showLoading(){
        findViewById(R.id.loading_box).setVisibility(View.VISIBLE);
    }
    private void hideLoading(){
        findViewById(R.id.loading_box).setVisibility(View.GONE);
    }

    /**
     * Exactly one branch matches for indexes 0..3, so only the visible page reloads and the other
     * three keep their last data.
     */
    private void freshCurrent() {
        if(currentIndex == 0){
            tomArroudOrderListView.fresh();
        }
        if(currentIndex == 3){
            tomCurrentOrderListView.fresh();
        }
        if(currentIndex == 1){
            tomTelOrderListView.fresh();
        }
        if(currentIndex == 2){
            tomCityOrderListView.fresh();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        freshCurrent();
    }
    private void initReceiver(){

        myBroadcastReceiver = new MyBroadcastReceiver();
        // Every event arrives under this single action string; the specific event is carried in
        // the "action" extra and decoded by MyBroadcastReceiver.
        IntentFilter mFilter = new IntentFilter("com.norvavel.yuzhan.action.Tomservice");
        registerReceiver(myBroadcastReceiver, mFilter);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Guards the unregister call against the receiver never having been created.
        if (null != myBroadcastReceiver) {
            unregisterReceiver(myBroadcastReceiver);
        }
    }

    private class MyBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Pushed orders and both kinds of cancellation reload the nearby list, and
            // "telOrderIn" reloads the phone list. A missing or unknown value matches nothing and
            // is ignored.
            String action = intent.getStringExtra("action");
            if("pushorder".equals(action)){
                tomArroudOrderListView.fresh();
            }
            if("telOrderIn".equals(action)){
                tomTelOrderListView.fresh();
            }
            if("orderCancelByUser".equals(action) ){
                tomArroudOrderListView.fresh();
            }
            if("orderCancelWithoutDriver".equals(action) ){
                tomArroudOrderListView.fresh();
            }
        }
    }




}
