/*
 * Draws a two-tab header with a back button. Tapping a tab gives it the highlight color and a
 * visible underline, gives the other tab the plain color with its underline hidden, and then
 * passes the tab index to the Listener. The back button finishes the host activity.
 */
package com.norvavel.xiamentaxi.layout;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;

import com.norvavel.xiamentaxi.R;

public class TomArroundOrderTop extends RelativeLayout {
    private Context mContext;
    private View rootView;
    private AppCompatTextView tab_text_0;
    private AppCompatTextView tab_text_1;
    private LinearLayoutCompat tab_line_0;
    private LinearLayoutCompat tab_line_1;
    private Listener mListener;

    /**
     * The only constructor, so this view is created from XML. The context must be an Activity
     * because the back button casts it.
     */
    public TomArroundOrderTop(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        rootView= LayoutInflater.from(mContext).inflate(R.layout.arround_order_top,this,true);
        initView();
    }

    public void setListner(Listener listener){
        mListener = listener;
    }

    private final String TAG = "TomArroundOrderTop";

    private void initView(){
        LinearLayoutCompat btn_0 = rootView.findViewById(R.id.tab_container_0);
        tab_text_0 = rootView.findViewById(R.id.tab_text_0);
        tab_line_0 = rootView.findViewById(R.id.tab_line_0);
        btn_0.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                onTabClick(0);
            }
        });
        // Uses findViewById on this view, which finds the same children as rootView because
        // inflate attached the layout here.
        LinearLayoutCompat btn_1 = findViewById(R.id.tab_container_1);
        tab_text_1 = findViewById(R.id.tab_text_1);
        tab_line_1 = findViewById(R.id.tab_line_1);
        btn_1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                onTabClick(1);
            }
        });
        findViewById(R.id.back_button).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Activity)mContext).finish();
            }
        });
    }

    private void onTabClick(int index){
        tab_text_1 = findViewById(R.id.tab_text_1);
        tab_line_1 = findViewById(R.id.tab_line_1);
        if (index == 0){
            tab_text_0.setTextColor(getResources().getColor(R.color.trans_30_red));
            tab_text_1.setTextColor(getResources().getColor(R.color.SubColor));
            tab_line_0.setVisibility(VISIBLE);
            tab_line_1.setVisibility(INVISIBLE);
        }
        if (index == 1){
            tab_text_1.setTextColor(getResources().getColor(R.color.trans_30_red));
            tab_text_0.setTextColor(getResources().getColor(R.color.SubColor));
            tab_line_1.setVisibility(VISIBLE);
            tab_line_0.setVisibility(INVISIBLE);
        }
        // Without a listener the tab change is still drawn but nothing else happens; only a debug
        // log records it.
        if(mListener == null ){
            Log.d(TAG, "onTabClick: 缺少mListener");
            return;
        }
        mListener.onTabClick(index);
    }

    public interface Listener {
        void onTabClick(int index);
    }

}
