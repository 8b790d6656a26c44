/*
 * Runs the driver's main screen: a map fragment and a bottom panel under a header, all refreshed
 * from the server by checkOrder on resume, on online changes, on retry and on broadcasts from
 * TomService. A "telOrderIn" broadcast starts a phone-order prompt. It plays a bundled tip sound,
 * then a recording from a URL through a MediaPlayer boosted by a LoudnessEnhancer, and after the
 * recording's first completion starts a countdown in which the driver can grab the order. The
 * static isPlayFinish flag lets only one prompt run at a time; grab, stop, timeout and onDestroy
 * free it. Permissions come in two rounds: the first result asks for background location and
 * starts TomService, and the second asks to skip battery optimizations.
 */
package com.norvavel.xiamentaxi;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.audiofx.LoudnessEnhancer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;

import com.alibaba.fastjson.JSONObject;
import com.boge.update.UpdateWrapper;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;
import com.norvavel.xiamentaxi.fragments.MainBottomFragment;
import com.norvavel.xiamentaxi.fragments.MainMapFragment;
import com.norvavel.xiamentaxi.layout.MainHeader;
import com.norvavel.xiamentaxi.service.TomService;
import com.norvavel.xiamentaxi.tom.TomHttp;
import com.norvavel.xiamentaxi.tom.TomUtils;
import com.norvavel.xiamentaxi.tom.TomVolumeUtil;

import java.io.IOException;
import java.util.HashMap;

public class MainActivity extends AppCompatActivity {
    private Activity mActivity;
    private final String TAG = "MainActivity";
    /**
     * Both codes are matched in onRequestPermissionsResult to tell the two permission rounds
     * apart.
     */
    private static final int PERMINSSION_CODE_1ST = 440; // 第一次动态授权回调
    private static final int PERMINSSION_CODE_2ND = 441; // 第二次动态授权回调
    private MainMapFragment mainMapFragment; // 地图fragment
    private MainBottomFragment mainBottomFragment; // 底部容器 fragment
    private MainHeader main_header;
    /**
     * True while no tel-order prompt is active. It is static, so it outlives this instance, and
     * onDestroy sets it back to true.
     */
    public static boolean isPlayFinish = true;
    private JSONObject orderData;
    /**
     * Replaced by every successful checkOrder; it stays null until the first one succeeds.
     */
    public static JSONObject companyConfig;
    /**
     * The recording player and loudnessEnhancer, which is bound to its audio session, are always
     * released together, and mediaPlayer is then set to null, which the other paths test before
     * using either.
     */
    private MediaPlayer mediaPlayer;
    private LoudnessEnhancer loudnessEnhancer;
    /**
     * Counts completions of the current recording, so the countdown starts only once per prompt.
     */
    private int callTime = 0;
    /**
     * The grab countdown; counteTime cancels any earlier one before replacing it.
     */
    private CountDownTimer timer;
    /**
     * Set by each accepted telOrderIn broadcast and sent as orderId when the driver grabs.
     */
    private String currentTelOrderId;
    /**
     * The tel order the driver already holds, as reported by checkOrder; null when there is none.
     * The phone box and finishTelOrder read it.
     */
    public static JSONObject telOrder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // These flags keep the screen on, wake it, and show the activity above the lock screen.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mActivity = this;

        // The header and bottom fragment must exist before any checkOrder result arrives, because
        // setCurrentView calls into both; onResume, which runs after this, makes the first
        // checkOrder.
        initFragment();
        initClick();
        initReceiver();
        // The update check runs only on Android P and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            new UpdateWrapper.Builder(mActivity, TomHttp.serverUrl + "/tom/update")
                    .build().start();

        }
        // Requested last; the result of this first round starts TomService.
        checkPermission();
    }

    /**
     * From Android O a background start must use startForegroundService; older versions use a
     * plain start.
     */
    private void startService() {
        Intent intent = new Intent(this, TomService.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(intent);
        } else {
            startService(intent);
        }
    }

    private void endService() {
        Intent intent = new Intent(this, TomService.class);
        stopService(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Every return to this screen reloads online state, the current order and any held tel
        // order.
        checkOrder();
    }

    private void initClick() {
        findViewById(R.id.cancel_button).setOnClickListener(v -> {
            findViewById(R.id.auth_box).setVisibility(View.GONE);
        });
        findViewById(R.id.telqiangdan_button).setOnClickListener(v -> {
            confirmTelQiangdan();
        });
        findViewById(R.id.torder_finish).setOnClickListener(v -> {
            finishTelOrder();
        });
        // Dials only while a tel order is held; with none the tap does nothing.
        findViewById(R.id.phone_box).setOnClickListener(v -> {
            if (telOrder != null) {
                callPhone(telOrder.getString("mobile"));
            }
        });
        // The button hides itself and opens the system permission page. Round two of
        // onRequestPermissionsResult shows it again when background location is denied.
        findViewById(R.id.open_backlocation_button).setOnClickListener(v -> {
            findViewById(R.id.open_backlocation_button).setVisibility(View.GONE);

            String[] permissions = new String[]{Permission.ACCESS_BACKGROUND_LOCATION};
            XXPermissions.startPermissionActivity(getApplicationContext(), permissions);

        });
    }

    /**
     * ACTION_DIAL opens the dialer with the number filled in and leaves placing the call to the
     * user.
     */
    private void callPhone(String mobile) {
        // 调用系统拨号器拨打号码
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:" + mobile));
        startActivity(intent);
    }

    /**
     * Grabs the prompted tel order. Without a location fix it warns and returns, leaving the
     * prompt and countdown running. Otherwise it stops playback and the countdown first, then
     * posts the grab. On success checkOrder shows the order in torder_container; on failure
     * TomService.pushTelOrder is called. In both cases complete hides the prompt.
     */
    private void confirmTelQiangdan() {
        if (TomService.mTencentGeoLocation == null) {
            Toast.makeText(getApplicationContext(), "当前定位不稳定，请重试", Toast.LENGTH_SHORT).show();
            TomService.speak("当前定位不稳定，请重试");
            return;
        }
        showLoader();
        // The slot is freed before the request, so a telOrderIn arriving while it is in flight can
        // open a new prompt.
        isPlayFinish = true;
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            loudnessEnhancer.release();
            mediaPlayer = null;
        }
        // Cancelled so the countdown's onFinish cannot later hide the prompt and push again.
        if (timer != null) {
            timer.cancel();
        }

        HashMap<String, Object> params = new HashMap<>();
        params.put("orderId", currentTelOrderId);
        // The location was checked for null above, so its address can be read here.
        params.put("addr", TomService.mTencentGeoLocation.getLocation().getAddress());
        TomHttp.post(getApplicationContext(), "/driver/QiangDanTel2", params, new TomHttp.postInterface() {
            @Override
            public void success(String msg) {
                if (TomService.mTextToSpeech != null) {
                    TomService.mTextToSpeech.stop();
                }
                TomService.speak("抢单成功");

                checkOrder();
            }

            @Override
            public void fail(String msg) {
                TomService.speak("抢单失败");
                TomService.pushTelOrder(getApplicationContext());
            }

            @Override
            public void login() {
                Intent LoginIntent = new Intent(getApplicationContext(), LoginActivity.class);
                startActivity(LoginIntent);
            }

            @Override
            public void complete() {
                MainActivity.this.findViewById(R.id.telorder_container).setVisibility(View.GONE);
                hideLoader();
            }
        });
    }


    /**
     * Finishes the held tel order by its "cid". With no held order, orderId stays null and is
     * still posted. On success the order box is hidden and telOrder cleared before
     * TomService.pushTelOrder.
     */
    private void finishTelOrder() {
        String orderId = null;
        if (telOrder != null) {
            orderId = telOrder.getString("cid");
        }
        showLoader();
        HashMap<String, Object> params = new HashMap<>();
        params.put("orderId", orderId);
        TomHttp.post(getApplicationContext(), "/driver/QiangDanTelFinish", params, new TomHttp.postInterface() {
            @Override
            public void success(String msg) {
                if (TomService.mTextToSpeech != null) {
                    TomService.mTextToSpeech.stop();
                }
                TomService.speak("完成订单");
                MainActivity.this.findViewById(R.id.torder_container).setVisibility(View.GONE);
                // Cleared so the phone box stops dialing the finished order.
                telOrder = null;
                TomService.pushTelOrder(getApplicationContext());
            }

            @Override
            public void fail(String msg) {
                TomService.speak("操作失败");
            }

            @Override
            public void login() {
                Intent LoginIntent = new Intent(getApplicationContext(), LoginActivity.class);
                startActivity(LoginIntent);
            }

            @Override
            public void complete() {
                hideLoader();
            }
        });
    }


    /**
     * Runtime permissions exist only from Android M, so the request, and so the callback that
     * starts the service, happens only there.
     */
    private void checkPermission() {
        String[] permissionArr = {
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_VIDEO,
                Manifest.permission.READ_MEDIA_AUDIO,
        };
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(permissionArr, PERMINSSION_CODE_1ST);
        }
    }

    /**
     * From Android Q background location is a separate grant, asked only after the first round
     * returns.
     */
    private void checkPermission2() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            String[] permissionArr = {
                    Manifest.permission.ACCESS_BACKGROUND_LOCATION
            };
            requestPermissions(permissionArr, PERMINSSION_CODE_2ND);
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Round two asks to skip battery optimizations whether or not background location was
        // granted, then shows or hides the button that reopens the permission page.
        if (requestCode == PERMINSSION_CODE_2ND) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Intent intent = new Intent();
                String packageName = getPackageName();
                PowerManager pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
                if (!pm.isIgnoringBatteryOptimizations(packageName)) {
                    intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                    intent.setData(Uri.parse("package:" + packageName));
                    this.startActivity(intent);
                }
            }
            // An empty result means the request was interrupted, so the button is left as it is.
            if (grantResults.length == 0) return;
            if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                findViewById(R.id.open_backlocation_button).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.open_backlocation_button).setVisibility(View.GONE);
            }
        }
        // Round one asks for background location and starts the service whatever was granted;
        // exceptions from either call are only printed.
        if (requestCode == PERMINSSION_CODE_1ST) {
            try {
                checkPermission2();
                startService();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void initFragment() {
        // 顶部 header
        main_header = findViewById(R.id.main_header);
        // Header changes of online state reload everything through checkOrder, and its requests
        // share the activity's loading overlay.
        main_header.setListener(new MainHeader.Listener() {
            @Override
            public void onOnlineChange() {
                checkOrder();
            }

            @Override
            public void onRequest() {
                showLoader();
            }

            @Override
            public void onComplete() {
                hideLoader();
            }
        });

        mainMapFragment = new MainMapFragment();
        // 底部容器 fragment
        mainBottomFragment = new MainBottomFragment();
        // The bottom panel shares the loading overlay, and its network-error retry reloads through
        // checkOrder.
        mainBottomFragment.setListener(new MainBottomFragment.OnListener() {
            @Override
            public void onRequest() {
                showLoader();
            }

            @Override
            public void onComplete() {
                hideLoader();
            }

            @Override
            public void onPushorderEmpty() {

            }

            @Override
            public void onNetWrongClick() {
                checkOrder();
            }
        });

        // The transaction is kept in a field and committed here; both fragments attach after
        // commit, not at once.
        transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.fragment_map, mainMapFragment); // 地图fragment
        transaction.add(R.id.fragment_bottom, mainBottomFragment); // 底部容器 fragment
        transaction.commit();
    }

    private void showLoader() {
        findViewById(R.id.loading_box).setVisibility(View.VISIBLE);
    }

    private void hideLoader() {
        findViewById(R.id.loading_box).setVisibility(View.GONE);
    }

    private FragmentTransaction transaction;

    /**
     * Posts with no parameters and passes the "data" object's isOnline, hasOrder and order to the
     * header and bottom panel. It also stores companyConfig, shows or hides the held tel order
     * with its mobile, and saves telVolume. On failure or a login response it passes the fixed
     * values 110 or 44 as isOnline, with no order.
     */
    private void checkOrder() {
        showLoader();
        HashMap<String, Object> params = new HashMap<>();

        TomHttp.post(getApplicationContext(), "/driver/CheckOrder2", params, new TomHttp.postInterface() {
            @Override
            public void success(String msg) {
                JSONObject json = JSONObject.parseObject(msg);
                companyConfig = json.getJSONObject("data").getJSONObject("companyConfig");

                int isOnline = json.getJSONObject("data").getIntValue("isOnline");
                int hasOrder = json.getJSONObject("data").getIntValue("hasOrder");
                orderData = json.getJSONObject("data").getJSONObject("order");
                setCurrentView(isOnline, hasOrder, orderData);

                telOrder = json.getJSONObject("data").getJSONObject("telOrder");
                if (telOrder != null) {
                    String mobile = telOrder.getString("mobile");
                    TextView telorder_mobile = findViewById(R.id.telorder_mobile);
                    telorder_mobile.setText(mobile);

                    MainActivity.this.findViewById(R.id.torder_container).setVisibility(View.VISIBLE);
                } else {
                    MainActivity.this.findViewById(R.id.torder_container).setVisibility(View.GONE);
                }

                String telVolume = json.getJSONObject("data").getString("telVolume");
                // A missing or empty telVolume leaves the stored "volume" unchanged.
                if (telVolume != null && !"".equals(telVolume)) {
                    TomUtils.writeStorage(mActivity, "volume", telVolume);
                }

            }

            @Override
            public void fail(String msg) {
                setCurrentView(110, 0, null);
            }

            @Override
            public void login() {
                setCurrentView(44, 0, null);
            }

            @Override
            public void complete() {
                hideLoader();
            }
        });
    }

    /**
     * The header gets only the online value; the bottom panel gets all three.
     */
    private void setCurrentView(int isOnline, int hasOrder, JSONObject order) {
        // 上线下线
        main_header.changeView(isOnline);
        // 无单、有单
        mainBottomFragment.changeView(isOnline, hasOrder, order);
    }

    private MyBroadcastReceiver myBroadcastReceiver;

    /**
     * Not exported, so only broadcasts sent from inside this app arrive. It is registered here and
     * unregistered in onDestroy.
     */
    private void initReceiver() {
        myBroadcastReceiver = new MyBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter("com.norvavel.yuzhan.action.Tomservice");
        ContextCompat.registerReceiver(this, myBroadcastReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    private class MyBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Each broadcast carries its kind in the "action" extra. Order opening and both cancel
            // kinds only reload through checkOrder.
            String action = intent.getStringExtra("action");
            if ("onOpen".equals(action)) {
                MainActivity.this.checkOrder();
            }


            if ("telOrderIn".equals(action)) {
                // A new incoming tel order is dropped while another is preparing, playing or
                // counting down: the slot is taken here, before the recording has loaded.
                if (!isPlayFinish) return;
                isPlayFinish = false;

                // orderPushShowTime is the countdown in seconds. audioPreDuration is in seconds
                // and becomes milliseconds, so 1.5 gives a 1500 ms start offset.
                JSONObject data = JSONObject.parseObject(intent.getStringExtra("data"));
                String url = data.getString("recordUrl");
                int countdownSeconds = data.getIntValue("orderPushShowTime");
                currentTelOrderId = data.getString("orderId");
                float audioPreDuration = data.getFloatValue("audioPreDuration");

                MainActivity.this.findViewById(R.id.telorder_container).setVisibility(View.VISIBLE);

                startMusic(url, (int) (audioPreDuration * 1000), countdownSeconds);
            }

            if ("orderCancelByUser".equals(action)) {
                MainActivity.this.checkOrder();
            }
            if ("orderCancelWithoutDriver".equals(action)) {
                Log.d(TAG, "onReceive: orderCancelWithoutDriver");
                MainActivity.this.checkOrder();
            }
        }
    }

    /**
     * Hides the grab and pause buttons and shows the tips, plays the bundled tip sound on its own
     * player, and wires the pause, replay and stop buttons. It then prepares the recording
     * asynchronously and starts it from startOffsetMs. The first completion shows the grab button
     * and starts the countdown.
     */
    private void startMusic(String url, int startOffsetMs, int countdownSeconds) {
        // callTime 1 marks the first play. Each completion raises it, so only the first completion
        // starts the countdown, even when a replay was pressed before it.
        callTime = 1;

        findViewById(R.id.telorder_tips).setVisibility(View.VISIBLE);
        findViewById(R.id.pause_button).setVisibility(View.GONE);
        findViewById(R.id.telqiangdan_button).setVisibility(View.GONE);

        MediaPlayer mp = new MediaPlayer();
        AssetManager am = getResources().getAssets();
        try {
            // A failure to open or play the tip sound is only printed; the recording still loads
            // below.
            AssetFileDescriptor afd = am.openFd("tips.wav");
            mp.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd
                    .getLength());
            afd.close();
            // The tip player releases itself when done and is not referenced after this method.
            mp.setOnCompletionListener(MediaPlayer::release);
            mp.prepare();
            mp.start();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Pause only cancels the countdown; the prompt stays until grab or stop.
        findViewById(R.id.pause_button).setOnClickListener(v -> {
            if (mediaPlayer != null) {
                timer.cancel();
            }
        });

        // Replay restarts the recording from the same offset; completions after the first are
        // ignored, so the countdown goes on.
        findViewById(R.id.replay_button).setOnClickListener(v -> {
            if (mediaPlayer != null) {
                mediaPlayer.seekTo(startOffsetMs);
                mediaPlayer.start();
            }
            isPlayFinish = false;
        });


        // Stop declines the prompt: it frees the slot, releases the player, cancels the countdown,
        // hides the prompt and calls TomService.pushTelOrder.
        findViewById(R.id.stop_button).setOnClickListener(v -> {
            if (mediaPlayer != null) {
                isPlayFinish = true;
                mediaPlayer.stop();
                mediaPlayer.release();
                loudnessEnhancer.release();
                mediaPlayer = null;
            }
            if (timer != null) {
                timer.cancel();
            }
            findViewById(R.id.telorder_container).setVisibility(View.GONE);
            TomService.pushTelOrder(getApplicationContext());
        });

        // An existing player is reused. A new one gets a gain of getVolume times 2000 millibels,
        // so a volume of 0.5 gives 1000 mB, about 10 dB.
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            loudnessEnhancer = new LoudnessEnhancer(mediaPlayer.getAudioSessionId());
            loudnessEnhancer.setTargetGain((int) (TomVolumeUtil.getVolume(mActivity) * 2000));
            loudnessEnhancer.setEnabled(true);
        }
        try {
            mediaPlayer.setDataSource(url);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

            mediaPlayer.prepareAsync();
            mediaPlayer.setOnPreparedListener(player -> {
                // Until stop, timeout or accept, isPlayFinish stays false.
                isPlayFinish = false;

                if (mediaPlayer != null) {
                    // Playback skips the first startOffsetMs milliseconds of the recording.
                    mediaPlayer.seekTo(startOffsetMs);
                    mediaPlayer.start();
                }
            });

            // The first completion sees callTime 1, passes and leaves it at 2; every later
            // completion sees 2 or more and returns.
            mediaPlayer.setOnCompletionListener(player -> {
                // Only the first completion goes on; later ones, after a replay, change nothing
                // and do not restart the countdown.
                if (callTime++ > 1) return;

                findViewById(R.id.pause_button).setVisibility(View.VISIBLE);
                findViewById(R.id.telorder_tips).setVisibility(View.GONE);
                findViewById(R.id.telqiangdan_button).setVisibility(View.VISIBLE);

                // The countdown uses orderPushShowTime seconds from the broadcast.
                counteTime(countdownSeconds);

            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces any running countdown with a new one that ticks each second. Integer division
     * truncates, so 29,600 ms shows as 29 seconds. Timing out does the same as stop: it frees the
     * slot, releases the player, hides the prompt and calls TomService.pushTelOrder.
     */
    private void counteTime(int countdownSeconds) {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        timer = new CountDownTimer(countdownSeconds * 1000L, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                AppCompatTextView restTime = MainActivity.this.findViewById(R.id.telorder_resttime);
                restTime.setText("抢单(" + millisUntilFinished / 1000 + "秒)");
            }


            @Override
            public void onFinish() {

                isPlayFinish = true;

                if (mediaPlayer != null) {
                    mediaPlayer.stop();
                    mediaPlayer.release();
                    loudnessEnhancer.release();
                    mediaPlayer = null;
                }
                MainActivity.this.findViewById(R.id.telorder_container).setVisibility(View.GONE);
                TomService.pushTelOrder(getApplicationContext());
            }
        }.start();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (myBroadcastReceiver != null) {
            // Registered in onCreate, so it is removed here to stop delivery to a destroyed
            // screen.
            unregisterReceiver(myBroadcastReceiver);
        }
        // A prompt still playing or counting down is dropped with the screen, and its slot is
        // freed so the next tel order is taken.
        if (timer != null) {
            timer.cancel();
        }
        if (mediaPlayer != null) {
            mediaPlayer.release();
            loudnessEnhancer.release();
            mediaPlayer = null;
        }
        isPlayFinish = true;
    }
}
