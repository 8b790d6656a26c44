/*
 * Broadcast receiver whose onReceive ignores every broadcast; unRegisterReceiver unregisters the
 * instance held in the static field with the given context and then clears the field, so it is
 * unregistered at most once.
 */
package com.norvavel.xiamentaxi.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Network change receiver; unRegisterReceiver does nothing while none is registered.
 */
public class NetworkChangeReceiver extends BroadcastReceiver {
    private static NetworkChangeReceiver receiver;

    @Override
    public void onReceive(Context context, Intent intent) {
    }

    public static void unRegisterReceiver(Context context) {
        if (receiver != null) {
            context.unregisterReceiver(receiver);
            receiver = null;
        }
    }
}
