/*
 * Keeps the app running as a foreground service, calling startForeground with SERVICE_ID in
 * onCreate. Below API 18 it posts an empty Notification. From API 18 up to 25 it also starts
 * InnerService, which takes the same ID and then stops itself. From API 26 on it first creates a
 * channel with IMPORTANCE_NONE and then posts a notification built on that channel.
 */
package com.norvavel.xiamentaxi.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

public class ForegroundService extends Service {
    /**
     * Shared with InnerService, which calls startForeground with this same notification ID.
     */
    private static final int SERVICE_ID = 1;

    /**
     * 创建方法，创建前台服务后需要把消息推送至通知栏
     */
    @Override
    public void onCreate() {
        super.onCreate();
        /**
         * 针对不同版本分别处理
         */
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            startForeground(SERVICE_ID, new Notification());
        } else if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            startForeground(SERVICE_ID, new Notification());
            startService(new Intent(this, InnerService.class));
        } else {
            //发布通知
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            String channelId = "channel";
            String channelName = "keep";
            // API 26 and later require a channel before any notification is built for it.
            NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_NONE);
            // If the manager is null, the service never calls startForeground on these versions.
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(notificationChannel);
                Notification notification = new Notification.Builder(this, channelId).build();
                startForeground(SERVICE_ID, notification);
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        /**
         * 不需要和外界进行通信，直接返回null
         */
        return null;
    }

    /**
     * 内部service：以相同ID进入前台后立即停止自身
     * Public, so the system can create it from its manifest entry.
     */
    public static class InnerService extends Service {
        @Override
        public void onCreate() {
            super.onCreate();
            // Uses the outer service's SERVICE_ID, so both services post under a single
            // notification ID before this one stops.
            startForeground(SERVICE_ID, new Notification());
            //关闭服务自身
            stopSelf();
        }

        @Override
        public IBinder onBind(Intent intent) {
            return null;
        }
    }
}
