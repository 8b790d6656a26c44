/*
 * Sets up the whole process at startup. attachBaseContext starts the PgyerSDKManager, and onCreate
 * then records privacy consent for the Tencent map and navigation SDKs, initialises navigation
 * with a device id, and installs a global RxJava error handler.
 */
package com.norvavel.xiamentaxi;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.pgyer.pgyersdk.PgyerSDKManager;
import com.tencent.map.navi.TencentNavi;
import com.tencent.map.navi.support.utils.DeviceUtils;
import com.tencent.tencentmap.mapsdk.maps.TencentMapInitializer;

import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.plugins.RxJavaPlugins;

public class TomApplication extends Application {
    private static final String TAG = "TomApplication";

    @Override
    public void onCreate() {
        super.onCreate();
        // Both consent flags are recorded before TencentNavi.init runs in the try block below.
        TencentMapInitializer.setAgreePrivacy(true);
        TencentNavi.setUserAgreePrivacy(true);
        // 初始化导航sdk
        try {
            TencentNavi.Config config = new TencentNavi.Config();
            config.setDeviceId(DeviceUtils.getUUID());
            TencentNavi.init(this, config);

        } catch (Exception e) {
            // A failed navigation init is only printed, so startup carries on and the app still
            // launches.
            e.printStackTrace();
        }
        // Errors that reach RxJava's global handler, such as those no subscriber can receive, are
        // printed here instead of being rethrown and crashing the process.
        RxJavaPlugins.setErrorHandler(new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                throwable.printStackTrace();
            }
        });
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Pgyer starts here, before onCreate runs.
        initPgyerSDK(this);
    }

    /**
     * 监听运行内存不足
     */
    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        Log.d(TAG, "onTrimMemory: ");
    }

    /**
     * 蒲公英SDK
     */
    private static void initPgyerSDK(Application application) {
        new PgyerSDKManager.Init().setContext(application).start();
    }

}
