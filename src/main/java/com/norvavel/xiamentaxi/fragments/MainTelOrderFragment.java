/*
 * Hosts the driver's online switch, a status text and a button that opens MyActivity. The views
 * are looked up once in onStart. A user tap on the switch posts isOnline as 1 or 0 to
 * /driver/SetOnline, speaks the outcome through TomService and, in complete, tells the host
 * through OnListener. The host pushes the server state back with changeView, which needs onStart
 * to have run first because it uses the fields that initView fills.
 */
package com.norvavel.xiamentaxi.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import com.norvavel.xiamentaxi.LoginActivity;
import com.norvavel.xiamentaxi.MyActivity;
import com.norvavel.xiamentaxi.R;
import com.norvavel.xiamentaxi.service.TomService;
import com.norvavel.xiamentaxi.tom.TomHttp;

import java.util.HashMap;

public class MainTelOrderFragment extends Fragment {

    private Context context;
    private View rootView;
    private AppCompatImageView my_button;
    private AppCompatTextView status_textview;
    private SwitchCompat online_switch;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater,  ViewGroup container,  Bundle savedInstanceState) {
        rootView=inflater.inflate(R.layout.fragment_main_telorder, container, false);
        return rootView;
    }

    @Override
    public void onAttach( Context context) {
        super.onAttach(context);
        this.context=context;

    }

    @Override
    public void onStart() {
        super.onStart();
        // my_button serves as the init flag, so initView runs on the first onStart only, after
        // onCreateView has set rootView.
        if (my_button == null)
            initView();
    }

    private void initView() {
        my_button = rootView.findViewById(R.id.my_button);
        status_textview = rootView.findViewById(R.id.status_textview);
        online_switch = rootView.findViewById(R.id.online_switch);
        online_switch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // only react to changes made by the user, not by changeView
            if (!buttonView.isPressed())
                return;
            setOnline(isChecked);
        });


        rootView.findViewById(R.id.my_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, MyActivity.class);
                startActivity(intent);
            }
        });

    }

    /**
     * The request asks for the `online` state, which also picks the spoken confirmation.
     */
    private void setOnline(boolean online) {

        HashMap<String,Object> map = new HashMap<>();
        // The server takes the flag as an integer, so checked sends 1 and unchecked sends 0.
        map.put("isOnline", online ? 1 : 0);

        TomHttp.post(context, "/driver/SetOnline", map, new TomHttp.postInterface() {
            @Override
            public void login() {
                // A login reply opens LoginActivity and finishes the host; the cast requires the
                // attached context to be an Activity.
                Intent intent = new Intent(context, LoginActivity.class);
                startActivity(intent);
                ((Activity) context).finish();
            }
            @Override
            public void fail(String result) {
                TomService.speak("网络连接错误，请重试");
            }

            @Override
            public void success(String result) {
                if (online)
                    TomService.speak("开始接单");
                else
                    TomService.speak("停止接单");
            }

            @Override
            public void complete() {
                // The host is told from complete rather than from success; with no listener set,
                // the reply only produces speech.
                if (onListener!=null){
                    onListener.onOnlineChange();
                }
            }

        });

    }

    public  void changeView(int reason){
        // Reasons 44 and 110 hide the switch and show their own status text; 1 and 0 show it
        // checked or unchecked. Any other value leaves the views as they are. Because these
        // setChecked calls are not presses, the switch sends no request.
        if (reason == 44){
            status_textview.setText("未登录");
            online_switch.setVisibility(View.INVISIBLE);
        }
        if (reason == 110){
            status_textview.setText("网络错误");
            online_switch.setVisibility(View.INVISIBLE);
        }
        if (reason==1){
            online_switch.setChecked(true);
            status_textview.setText("听单中");
            online_switch.setVisibility(View.VISIBLE);
            online_switch.setChecked(true);
        }
        if (reason == 0){
            online_switch.setChecked(true);
            status_textview.setText("停止接单");
            online_switch.setVisibility(View.VISIBLE);
            online_switch.setChecked(false);
        }

    }

    /**
     * A single optional listener; calling setListener again replaces the previous one.
     */
    private OnListener onListener;

    public void setListener(OnListener onListener) {
        this.onListener = onListener;
    }

    public interface OnListener {
        void onOnlineChange();
    }


}
