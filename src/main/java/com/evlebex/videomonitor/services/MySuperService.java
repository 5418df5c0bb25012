package com.evlebex.videomonitor.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

/**
 * Base of the app's services. They are only started, never bound.
 */
public class MySuperService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * On O and later this creates the channel and runs the service in the foreground with
     * notification id 1, as a service started with startForegroundService must. Below O it does
     * nothing.
     */
    protected void startForegroundChannel(String channelId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId,
                    "Channel human readable title", NotificationManager.IMPORTANCE_DEFAULT);
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(channel);
            Notification notification = new NotificationCompat.Builder(this, channelId)
                    .setContentTitle("")
                    .setContentText("")
                    .build();
            startForeground(1, notification);
        }
    }
}
