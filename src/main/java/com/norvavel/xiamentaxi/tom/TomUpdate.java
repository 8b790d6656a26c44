/*
 * Starts an update check through UpdateWrapper against the CheckUpdate path under
 * TomHttp.serverUrl.
 */
package com.norvavel.xiamentaxi.tom;

import android.content.Context;

import com.boge.update.UpdateWrapper;

/**
 * 检查版本升级
 */

public class TomUpdate {
        public static void checkUpdate(Context context) {
            new UpdateWrapper.Builder(context, TomHttp.serverUrl + "/app/CheckUpdate").build().start();
        }
}
