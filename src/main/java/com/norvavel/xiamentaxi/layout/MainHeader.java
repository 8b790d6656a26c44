/*
 * Header bar showing the driver's status text and an online switch, plus a button that opens
 * MyActivity and a location box that recentres the main map. When the user flips the switch,
 * setOnline posts the requested state through TomHttp, speaks a message on success or failure, and
 * reports to the Listener: onRequest before the post, then onOnlineChange followed by onComplete
 * in the complete callback. changeView sets the text and switch from a status code and can call
 * setChecked freely, because the switch handler ignores changes that are not made by a press.
 */
package com.norvavel.xiamentaxi.layout;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.SwitchCompat;

import com.norvavel.xiamentaxi.LoginActivity;
import com.norvavel.xiamentaxi.MyActivity;
import com.norvavel.xiamentaxi.R;
import com.norvavel.xiamentaxi.fragments.MainMapFragment;
import com.norvavel.xiamentaxi.service.TomService;
import com.norvavel.xiamentaxi.tom.TomHttp;

import java.util.HashMap;

public class MainHeader extends RelativeLayout {

    private final String TAG = "MainHeader";
    private Context mContext;
    private View rootView;
    private AppCompatTextView status_textview;
    private Listener mListener;
    private SwitchCompat online_switch;

    public MainHeader(Context context, AttributeSet attrs) {
        super(context, attrs);

        mContext = context;
        rootView = LayoutInflater.from(context).inflate(
                R.layout.fragment_main_head,
                this, true);

        initView();
    }

    private void initView() {
        status_textview = rootView.findViewById(R.id.status_textview);
        online_switch = rootView.findViewById(R.id.online_switch);

        // Only react to changes made by the user, not programmatic setChecked calls
        online_switch.setOnCheckedChangeListener((v, isChecked) -> {
            if (!v.isPressed()) {
                return;
            }

            setOnline(isChecked);
        });


        rootView.findViewById(R.id.my_button).setOnClickListener(
                new OnClickListener(){

                    @Override
                    public void onClick(View v) {
                        // The cast needs the hosting context to be an Activity; any other context
                        // throws ClassCastException on click.
                        Activity mainActivity = (Activity) mContext;
                        mainActivity.startActivity(new Intent(mContext, MyActivity.class));
                    }
                });


        rootView.findViewById(R.id.locationbox).setOnClickListener(new OnClickListener(){

            @Override
            public void onClick(View v) {
                // Calls a static method on MainMapFragment, so it does not go through this view's
                // listener.
                MainMapFragment.moveCenterToCar();
            }
        });
    }

    private void setOnline(final boolean online) {

        // onRequest is sent before the request so the host can react while it runs; complete later
        // pairs it with onComplete.
        if (mListener != null) {
            mListener.onRequest();
        }

        final HashMap<String, Object> body = new HashMap<>();
        // The server sets the state the switch asks for (1 online, 0 offline).
        body.put("isOnline", online ? 1 : 0);

        // The spoken message follows the requested state, which the server has then set.
        TomHttp.post(mContext, "/driver/SetOnline", body, new TomHttp.postInterface() {
            @Override
            public void success(String data) {
                if (online) {
                    TomService.speak("开始接单");
                }else{
                    TomService.speak("停止接单");
                }
            }

            @Override
            public void fail(String message) {
                TomService.speak("网络连接错误，请重试");
            }

            @Override
            public void login() {
                // On the login callback the login screen is started and the hosting activity is
                // finished, which again needs mContext to be an Activity.
                Activity mainActivity = (Activity) mContext;
                mainActivity.startActivity(new Intent(mContext, LoginActivity.class));
                mainActivity.finish();
            }

            @Override
            public void complete() {
                // Without a listener the completion is only logged, so the host never hears that
                // the online state may have changed.
                if (mListener == null) {
                    Log.e(TAG, "complete: mListener = null");
                    return;
                }

                // onOnlineChange is called before onComplete on every completion, whether the post
                // succeeded or failed.
                mListener.onOnlineChange();
                mListener.onComplete();
            }
        });
    }


    /**
     * Handles only the codes 44, 110, 1 and 0; any other value leaves the text and switch as they
     * are. Codes 44 and 110 make the switch INVISIBLE, which keeps its layout space, while 1 and 0
     * show it again and set it to checked and unchecked.
     */
    public void changeView(int status) {
        if (status == 44){
            status_textview.setText("未登录");
            online_switch.setVisibility(INVISIBLE);
        }

        if (status == 110){
            status_textview.setText("网络错误");
            online_switch.setVisibility(INVISIBLE);
        }

        if (status == 1) {
            online_switch.setChecked(true);
            status_textview.setText("听单中");
            online_switch.setVisibility(VISIBLE);
            online_switch.setChecked(true);
        }

        if (status == 0) {
            online_switch.setChecked(true);
            status_textview.setText("停止接单");
            online_switch.setVisibility(VISIBLE);
            online_switch.setChecked(false);
        }
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    public interface Listener {
        void onRequest();

        void onComplete();

        void onOnlineChange();
    }

}
