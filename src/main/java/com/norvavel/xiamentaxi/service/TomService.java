/*
 * Runs as a long-lived Android service that keeps a WebSocket to the server, follows the device's
 * fused location, and relays events to the app through package-scoped broadcasts on one action
 * string. Location callbacks arrive about every second: each good fix updates the static
 * coordinates and is broadcast, and every eighth callback also sends the position over the socket.
 * Socket messages are broadcast to the app by their "action", except phone-call orders, which are
 * queued in local storage under "localTelOrder". MyHandler asks the server about the head of that
 * queue before broadcasting it. A watchdog reopens the socket when messages stop, and onCreate
 * sets the static serviceContext and myHandler that pushTelOrder and MyHandler rely on.
 */
package com.norvavel.xiamentaxi.service;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.speech.tts.TextToSpeech;
import android.util.Log;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tencent.map.fusionlocation.model.TencentGeoLocation;
import com.tencent.map.location.api.GeoLocationObserver;
import com.tencent.map.location.core.FusionGeoLocationAdapter;
import com.norvavel.xiamentaxi.MainActivity;
import com.norvavel.xiamentaxi.R;
import com.norvavel.xiamentaxi.tom.TomHttp;
import com.norvavel.xiamentaxi.tom.TomUtils;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

public class TomService extends Service {

    private final static String TAG = "TomService";
    /**
     * ID of the notification channel created for the foreground notification on API 26 and above.
     */
    private static final String CHANNEL_ID = "baibu";
    /**
     * Created from a raw resource in onCreate, looped at 10% volume, started on a new thread on
     * each start command, then stopped and released in onDestroy.
     */
    MediaPlayer mMediaPlayer = null;
    //腾讯定位
    private FusionGeoLocationAdapter geoAdapter;
    private GeoLocationObserver observer;
    /**
     * Last fix whose status was 0, so it stays null until a good fix arrives. uploadMyLocation
     * sends nothing while it is null.
     */
    public static TencentGeoLocation mTencentGeoLocation = null;
    private NotificationManager notificationManager;
    //共通参数
    public static double currentLat = 0;
    public static double currentLng = 0;
    public static double currentBearing = 0;
    //语音合成
    public static TextToSpeech mTextToSpeech;
    private OkHttpClient okHttpClient;
    /**
     * Replaced each time initOkWebsocket runs, and again in onOpen with the socket that actually
     * opened.
     */
    public static WebSocket myWebsocket;
    /**
     * Time of the last received message. Starting at construction time means that if no message
     * arrives, the first watchdog tick at 60 s finds it more than 30 s old and reconnects. Because
     * it is not reset on reconnect, each later tick reconnects again until a message comes in.
     */
    long WsCheckTime = System.currentTimeMillis();
    /**
     * Counts every location callback, including null and failed ones, and paces the uploads.
     */
    private int uploadTimes = 0;  //上传计数
    /**
     * Both are set at the end of onCreate; MyHandler is created there on the main thread, so its
     * messages are handled on the main looper.
     */
    private static MyHandler myHandler;
    private static Context serviceContext;
    // The socket watchdog, disposed with the service.
    private Disposable socketCheck;

    @Override
    public void onCreate() {
        super.onCreate();

        // Order matters: the socket, location, speech and watchdog are set up before the static
        // context and handler are published.
        mMediaPlayer = MediaPlayer.create(getApplicationContext(), R.raw.musicbak);
        mMediaPlayer.setLooping(true);
        mMediaPlayer.setVolume(0.1f, 0.1f);
        initOkWebsocket();
        initLocation();
        initTTS();
        checkSockcetConnect();


        serviceContext = this;
        myHandler = new MyHandler();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Below API 26 the service is not made foreground here. On newer releases it must call
        // startForeground with a notification on a channel, shown under id 1.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            //创建NotificationChannel
            notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(channel);
            Notification notification = new Notification.Builder(getApplicationContext(), CHANNEL_ID).build();
            startForeground(1, notification);
        }

        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                startPlayMusic();
            }
        });
        t.start();

        // START_STICKY asks the system to recreate the service after it is killed.
        return START_STICKY;
    }

    //播放音乐
    private void startPlayMusic() {
        if (mMediaPlayer != null) {
            mMediaPlayer.start();
        }
    }

    private void stopPlayMusic() {
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
        }
    }

    private void initTTS() {
        // The engine initialises asynchronously. Language, rate and the greeting are only set on
        // SUCCESS; on failure the engine stays unconfigured but non-null.
        mTextToSpeech = new TextToSpeech(getApplicationContext(), status -> {
            // status 表示TextToSpeech的状态 如果可用状态为是 SUCCESS
            if (status == TextToSpeech.SUCCESS) {
                // 设置语音朗读的语言和区域
                mTextToSpeech.setLanguage(Locale.CHINA);
                // 设置语速
                mTextToSpeech.setSpeechRate(1.0f);
                speak("欢迎使用百步出租");
            }
        });
    }

    public static void speak(String text) {
        if (mTextToSpeech != null) {
            // QUEUE_ADD appends to what is already being spoken instead of interrupting it; every
            // utterance shares the id "id".
            mTextToSpeech.speak(text, TextToSpeech.QUEUE_ADD, null, "id");
        }
    }

    private void initOkWebsocket() {
        Log.d(TAG, "initOkWebsocket: ");
        // Cancelling all calls on the old client also cancels its WebSocket, so a reconnect never
        // leaves two live sockets from this service.
        if (okHttpClient != null) {
            okHttpClient.dispatcher().cancelAll();
        }
        okHttpClient = new OkHttpClient.Builder()
                .readTimeout(10, TimeUnit.SECONDS)//设置读取超时时间
                .writeTimeout(10, TimeUnit.SECONDS)//设置写的超时时间
                .connectTimeout(10, TimeUnit.SECONDS)//设置连接超时时间
                .build();
        Request request = new Request.Builder().get().url(TomHttp.serverUrl.replaceFirst("^http", "ws") + "/ws").build();
        myWebsocket = okHttpClient.newWebSocket(request, new WebSocketListener() {
            @Override
            public void onOpen(WebSocket webSocket, Response response) {
                super.onOpen(webSocket, response);
                Log.d(TAG, "onOpen: ");
                // On a fast link this can run before newWebSocket has returned and set the field.
                myWebsocket = webSocket;
                // The token is sent again on every open, so each new connection identifies the
                // driver before anything else; the app is then told the socket opened.
                sendToken(getApplicationContext());
                Intent intent = new Intent("com.norvavel.yuzhan.action.Tomservice");
                intent.putExtra("action", "onOpen");
                // setPackage limits delivery to receivers in this app.
                intent.setPackage(getApplicationContext().getPackageName());
                getApplicationContext().sendBroadcast(intent);

            }

            @Override
            public void onMessage(WebSocket webSocket, String text) {
                super.onMessage(webSocket, text);
                Log.d(TAG, "onMessage: " + text);
                // Any message counts as a sign of life for the watchdog, whatever it contains.
                WsCheckTime = System.currentTimeMillis();
                JSONObject object = JSONObject.parseObject(text);
                String action = object.getString("action");
                //处理电召订单，聚合
                if ("telOrderIn".equals(action)) {
                    insertTelOrder(object.toJSONString());
                    return;
                }
                //发送到主界面
                Intent intent = new Intent("com.norvavel.yuzhan.action.Tomservice");
                intent.putExtra("action", action);
                intent.putExtra("data", text);
                intent.setPackage(getApplicationContext().getPackageName());
                getApplicationContext().sendBroadcast(intent);
                // A pushed order also brings the app to the front if it is in the background.
                if ("pushorder".equals(action)) {
                    turnOnScreen(getApplicationContext());
                }

            }

            @Override
            public void onClosed(WebSocket webSocket, int code, String reason) {
                // Nothing reconnects here; after a close, the watchdog reopens the socket once 30
                // s pass without a message.
                super.onClosed(webSocket, code, reason);
            }
        });
    }

    private void checkSockcetConnect() {
        // First tick after 60 s, then every 10 s; results are observed on the main thread, so
        // initOkWebsocket runs there.
        socketCheck = Observable.interval(60000, 10000, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Long>() {
            @Override
            public void accept(Long aLong) throws Throwable {
                long now = System.currentTimeMillis();
                // Example: if the last message was at t=100 s and a tick runs at t=135 s, then 100
                // < 105 and the socket is rebuilt; at t=125 s it is left alone.
                if (WsCheckTime < (now - 30 * 1000)) {
                    initOkWebsocket();
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Throwable {
                // An exception thrown from the tick handler ends the interval after being printed
                // here, so the watchdog stops.
                throwable.printStackTrace();
            }
        });
    }

    /**
     * 收到电召订单以后，判断本地是否存在，存在就忽略，不存在则写进localstorage，key：localTelOrder，
     * 然后执行 pushTelOrder
     */
    public void insertTelOrder(String orderString) {
        // An empty stored string means an empty queue. If an order with the same orderId is
        // already queued, the incoming one is dropped.
        JSONArray array = new JSONArray();
        String str = TomUtils.getStorage(this, "localTelOrder");
        if (!"".equals(str)) {
            array = JSONArray.parseArray(str);
        }
        /**
         * 比较本地记录，orderId相同则不做处理
         */
        JSONObject newOrderObj = JSONObject.parseObject(orderString);
        String newOrderID = newOrderObj.getString("orderId");
        boolean excit = false;
        // Example: queue [A, B] with B arriving again stays [A, B], but it is still written back
        // and a push is still attempted.
        for (int i = 0; i < array.size(); i++) {
            JSONObject order = array.getJSONObject(i);
            if (newOrderID.equals(order.getString("orderId"))) {
                excit = true;
            }
        }
        if (!excit) {
            array.add(newOrderObj);
        }
        TomUtils.writeStorage(this, "localTelOrder", array.toJSONString());
        pushTelOrder(getApplicationContext());

    }

    /**
     * Returns without action while an order is shown, speech is unfinished, or the queue is empty.
     * Otherwise it only signals MyHandler, which re-reads the queue itself.
     */
    public static void pushTelOrder(Context context) {
        // 已有电召单或语音未播放完毕时不处理
        String telOrderString = TomUtils.getStorage(context, "localTelOrder");
        if (MainActivity.telOrder != null) {
            return;
        }
        if (!MainActivity.isPlayFinish) {
            return;
        }
        if ("".equals(telOrderString)) {
            return;
        }
        JSONArray array = JSONArray.parseArray(telOrderString);
        if (array.size() == 0) {
            return;
        }
        // 交给MyHandler处理第一条电召单
        Message message = new Message();
        myHandler.sendMessage(message);

    }

    /**
     * Posts the orderId to "/driver/CheckTelOrder". A login response counts as failure, and
     * complete() is ignored.
     */
    private static void checkTelOrderByServer(Context context, String orderId, CheckTelOrderListener checkTelOrderListener) {
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("orderId", orderId);
        TomHttp.post(context, "/driver/CheckTelOrder", map, new TomHttp.postInterface() {
            @Override
            public void success(String str) {
                checkTelOrderListener.success();
            }
            @Override
            public void fail(String str) {
                checkTelOrderListener.fail();
            }
            @Override
            public void login() {
                checkTelOrderListener.fail();
            }
            @Override
            public void complete() {
            }
        });
    }

    public static void turnOnScreen(Context context) {
        // Does nothing when the app is already in the foreground. Otherwise it looks through up to
        // 20 tasks for one based in this package, moves it forward and starts MainActivity. If
        // none matches, nothing happens.
        if (isAppOnForeground(context)) {
            return;
        }
        ActivityManager am = (ActivityManager) context.getSystemService(context.ACTIVITY_SERVICE);
        // 获得当前运行的task
        List<ActivityManager.RunningTaskInfo> taskList = am.getRunningTasks(20);
        for (ActivityManager.RunningTaskInfo rti : taskList) {
            // 找到当前应用的task，并启动task的栈顶activity，达到程序切换到前台
            if (rti.baseActivity.getPackageName().equals(context.getPackageName())) {
                am.moveTaskToFront(rti.id, ActivityManager.MOVE_TASK_WITH_HOME);
                Intent resultIntent = new Intent(context, MainActivity.class);
                resultIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                resultIntent.setAction(Intent.ACTION_MAIN);
                resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                context.startActivity(resultIntent);
                return;
            }
        }
    }

    public static boolean isAppOnForeground(Context context) {
        ActivityManager activityManager = (ActivityManager) context
                .getApplicationContext().getSystemService(
                        Context.ACTIVITY_SERVICE);
        // Only a process named exactly the package matches, so a ":suffix" process of this app
        // never counts as foreground.
        String packageName = context.getApplicationContext().getPackageName();
        // 获取正在运行的应用
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
                .getRunningAppProcesses();
        // A null process list is treated as not in the foreground.
        if (appProcesses == null)
            return false;
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            // 根据进程的信息过滤
            if (appProcess.processName.equals(packageName) && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }


    public static void sendToken(Context context) {
        JSONObject object = new JSONObject();
        object.put("action", "onopen");
        object.put("token", TomUtils.getToken(context, "tom"));
        object.put("userType", "2");
        // The message is built first, but nothing is sent while there is no socket.
        if (myWebsocket == null) {
            return;
        }
        myWebsocket.send(object.toJSONString());
    }

    private void uploadMyLocation() {
        if (mTencentGeoLocation == null) {
            return;
        }
        if (myWebsocket == null) {
            return;
        }
        try {
            JSONObject object = new JSONObject();
            object.put("action", "location");
            // Sends the static coordinates, which can lag the stored fix only if a callback is in
            // progress. Any exception is printed and the upload skipped.
            object.put("token", TomUtils.getToken(getApplicationContext(), "tom"));
            object.put("lat", currentLat);
            object.put("lng", currentLng);
            object.put("bearing", currentBearing);
            object.put("userType", "2");
            myWebsocket.send(object.toJSONString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    //腾讯定位初始化
    private void initLocation() {
        try {
            // The adapter is a shared instance. The observer is asked for updates every 1000 ms
            // and removed in onDestroy.
            geoAdapter = FusionGeoLocationAdapter.getInstance(this.getApplicationContext());
            observer = new GeoLocationObserver() {
                @Override
                public void onGeoLocationChanged(TencentGeoLocation mTencentGeoLocation) {

                    // The counter advances before the validity checks, so failed fixes still count
                    // toward the upload cadence.
                    uploadTimes++;  //上传计数加一
                    if (mTencentGeoLocation == null) {
                        return;
                    }
                    if (mTencentGeoLocation.getStatus() != 0) {
                        return;
                    }
                    // The parameter shadows the static field, so the class name is needed to store
                    // it.
                    TomService.mTencentGeoLocation = mTencentGeoLocation;
                    currentBearing = TomService.mTencentGeoLocation.getLocation().getDirection();
                    currentLat = TomService.mTencentGeoLocation.getLocation().getLatitude();
                    currentLng = TomService.mTencentGeoLocation.getLocation().getLongitude();

                    //发送到主界面
                    Intent intent = new Intent("com.norvavel.yuzhan.action.Tomservice");
                    intent.putExtra("action", "locationchange");
                    intent.setPackage(getPackageName());
                    sendBroadcast(intent);

                    // Example: callbacks 1 to 7 only broadcast, and callback 8 also uploads. If
                    // callback 8 is a failed fix, the next upload is at callback 16, about 16 s
                    // later at the requested interval.
                    if (uploadTimes % 8 == 0) {
                        uploadMyLocation();
                    }


                }
            };
            int intervalInMills = 1000;
            geoAdapter.addLocationObserver(observer, intervalInMills);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        NetworkChangeReceiver.unRegisterReceiver(this); //解绑网络监听
        // The observer is removed whenever initLocation added it.
        if (geoAdapter != null) {
            if (observer != null) {
                //移除定位监听
                geoAdapter.removeLocationObserver(observer);
            }
        }
        if (notificationManager != null) {
            // Removes all notifications posted by this app.
            notificationManager.cancelAll();
        }
        stopPlayMusic();
        // The watchdog, the socket, speech and the player end with the service.
        socketCheck.dispose();
        if (myWebsocket != null) {
            // Code 1000 is the normal-closure status of the WebSocket protocol.
            myWebsocket.close(1000, null);
        }
        mTextToSpeech.shutdown();
        mMediaPlayer.release();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is only started.
        return null;
    }

    /**
     * Takes the head of the stored queue and asks the server about it. On success it broadcasts
     * the order, brings the app forward and drops it from the queue. On failure it drops it and
     * tries the next one. The head is dropped from the queue as stored at the answer, so orders
     * queued while the server was asked stay. Only one head is asked about at a time.
     */
    private static class MyHandler extends Handler {
        // True while the server is asked about the queue's head; other pushes wait for its answer.
        private boolean checkingTelOrder = false;

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A push that arrives during a check is dropped, not queued. After a failure the next
            // head is pushed again below; after a success the next head waits for a later
            // pushTelOrder call.
            if (checkingTelOrder) {
                return;
            }
            String telOrderString = TomUtils.getStorage(serviceContext, "localTelOrder");
            JSONArray telOrder = JSONArray.parseArray(telOrderString);
            if (telOrder.size() == 0) {
                return;
            }
            // orderData is kept so the same entry can be removed by content when the answer comes
            // back.
            JSONObject orderData = telOrder.getJSONObject(0);
            String orderId = orderData.getString("orderId");
            checkingTelOrder = true;
            checkTelOrderByServer(serviceContext, orderId, new CheckTelOrderListener() {
                @Override
                public void success() {
                    checkingTelOrder = false;
                    Intent intent = new Intent("com.norvavel.yuzhan.action.Tomservice");
                    intent.putExtra("action", "telOrderIn");
                    // Broadcasts the head as read when the check started, the same entry as
                    // orderData.
                    intent.putExtra("data", telOrder.getJSONObject(0).toJSONString());
                    intent.setPackage(serviceContext.getPackageName());
                    serviceContext.sendBroadcast(intent);
                    turnOnScreen(serviceContext);

                    // The queue is re-read rather than reused, so orders added during the server
                    // call are kept.
                    JSONArray queue = JSONArray.parseArray(TomUtils.getStorage(serviceContext, "localTelOrder"));
                    if (queue.size() > 0) {
                        // JSONObject equality compares contents, so the first entry equal to the
                        // checked head is removed. If none remains, nothing changes.
                        queue.remove(orderData);
                    }
                    TomUtils.writeStorage(serviceContext, "localTelOrder", queue.toJSONString());
                }

                @Override
                public void fail() {
                    checkingTelOrder = false;
                    JSONArray queue = JSONArray.parseArray(TomUtils.getStorage(serviceContext, "localTelOrder"));
                    if (queue.size() > 0) {
                        queue.remove(orderData);
                    }
                    TomUtils.writeStorage(serviceContext, "localTelOrder", queue.toJSONString());
                    // Moves on to the next head, subject to the same guards in pushTelOrder.
                    pushTelOrder(serviceContext);
                }

            });

        }
    }

    /**
     * Reduces the server answer to two outcomes for MyHandler.
     */
    private interface CheckTelOrderListener {
        void success();

        void fail();
    }
}
