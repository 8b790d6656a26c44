package com.norvavel.xiamentaxi.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives broadcasts and compares the intent's "action" string extra with "pushorder", discarding
 * the result.
 */
public class TomBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        "pushorder".equals(intent.getStringExtra("action"));
    }
}
