/*
 * Top bar of the main screen: a status label, an online switch, a button that opens MyActivity,
 * and a box that recentres the map on the car. When the user taps the switch, the chosen state is
 * posted to /driver/SetOnline. On success the change is announced and TomService starts or stops.
 * The listener hears onRequest before the post, and onOnlineChange then onComplete afterwards. The
 * host sets the label and switch through changeView.
 */
package com.norvavel.xiamentaxi.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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

public class MainHeadFragment extends Fragment {
    private Context context;
    private View rootView;
    private SwitchCompat online_switch;
    private AppCompatImageView my_button;
    private AppCompatTextView status_textview;
    private OnListener onListener;
    private final String TAG = "MainHeadFragment";


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_main_head, container, false);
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
        // my_button doubles as the initialised flag, so views are bound only on the first onStart
        // after inflation.
        if (my_button == null) {
            initView();
        }
    }

    /**
     * 初始化组件
     */
    private void initView() {
        my_button = rootView.findViewById(R.id.my_button);

        status_textview = rootView.findViewById(R.id.status_textview);

        online_switch = rootView.findViewById(R.id.online_switch);

        online_switch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // setChecked calls from changeView also fire this listener. isPressed is true only
            // during a touch, so programmatic changes send no request.
            if (!buttonView.isPressed()) {
                // 只响应用户手动切换
                return;
            }
            setOnline(isChecked);
        });

        // 我的
        rootView.findViewById(R.id.my_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context, MyActivity.class));
            }
        });

        rootView.findViewById(R.id.locationbox).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This is a static call, so no reference to the map fragment is needed.
                MainMapFragment.moveCenterToCar();
            }
        });

    }

    /**
     * 开启常驻服务
     */
    private void startService() {
        // On Android 8.0 and later, apps can no longer start ordinary services from the
        // background. The platform also expects a service started this way to call startForeground
        // promptly.
        Intent intent = new Intent(context, TomService.class);
        // Android 8.0使用startForegroundService在前台启动新服务
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

    /**
     * 关闭常驻服务
     */
    private void endService() {
        // stopService ends the service whether it was started as a foreground or a plain service.
        Intent intent = new Intent(context,TomService.class);
        context.stopService(intent);
    }

    /**
     * 设置司机收不收单 上下班
     */
    private void setOnline(final boolean online) {
        // The switch has already moved when this runs; the request only confirms it with the
        // server.
        if (onListener != null){
            onListener.onRequest();
        }
        // The request asks for the switch's state; it also chooses the spoken text and whether
        // the service starts or stops.
        HashMap<String, Object> map = new HashMap<>();
        map.put("isOnline", online ? 1 : 0);
        String http_url = "/driver/SetOnline";
        TomHttp.post(context, http_url, map, new TomHttp.postInterface() {
            @Override
            public void success(String data) {
                if (online) {
                    TomService.speak("开始接单");
                    startService();
                } else {
                    TomService.speak("停止接单");
                    endService();
                }
            }

            @Override
            public void fail(String err) {
                TomService.speak("网络连接错误，请重试");
            }

            @Override
            public void login() {
                // A login response opens LoginActivity and finishes the host. The cast assumes the
                // context saved in onAttach is an Activity.
                Intent intent = new Intent(context, LoginActivity.class);
                startActivity(intent);
                ((Activity) context).finish();
            }

            @Override
            public void complete() {
                // Both callbacks sit inside the single null check, so either both run or neither
                // does.
                if (onListener != null){
                    onListener.onOnlineChange();
                    onListener.onComplete();
                }
            }
        });
    }

    /**
     * 设置开始 停止 接单
     *
     * @param code 44登录过期，110网络连接失败，0未上班，1听单中
     */
    public void changeView(int code) {
        // Each code is checked independently, and a code other than 44, 110, 0 or 1 changes
        // nothing.
        if (code == 44) {
            status_textview.setText("未登录");
            online_switch.setVisibility(View.INVISIBLE);
        }

        if (code == 110) {             // 网络连接错误
            status_textview.setText("网络错误");
            online_switch.setVisibility(View.INVISIBLE);
        }

        if (code == 1) {          // 可以听单
            online_switch.setChecked(true);
            status_textview.setText("听单中");
            online_switch.setVisibility(View.VISIBLE);
            online_switch.setChecked(true);
        }
        // Code 0 shows the switch turned off. Because code sets it, the isPressed guard stops this
        // from calling setOnline.
        if (code == 0) {          // 停止接单
            online_switch.setChecked(true);
            status_textview.setText("停止接单");
            online_switch.setVisibility(View.VISIBLE);
            online_switch.setChecked(false);
        }
    }

    public interface OnListener{
        void onComplete();
        void onRequest();
        void onOnlineChange();
    }

    public void setListener(OnListener listener){
        this.onListener = listener;
    }
}
