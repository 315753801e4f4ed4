/*
 * Static helpers for the update notification that share one fixed notification id and one channel
 * id, so notify replaces the previous notification and cancel removes it. On API 26 and above,
 * createNotificationChannel must run before anything is posted, because a notification on a
 * missing channel is not shown; it creates the channel with low importance and no sound.
 * getNotificationBuilder returns a builder bound to that channel, with the update title, the
 * ticker and the caller's text, which the caller builds and passes to notify.
 */
package com.h3c.zhdj.app.update;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.h3c.zhdj.app.R;

/**
 *  android oreo 通知栏 根据channelId 创建不同的通知栏
 */
public class NotificationUtils {

    /**
     * Same values as in DownloadServiceExtra, so both classes post to and cancel the same
     * notification.
     */
    private static final int NOTIFICATION_ID = 0;
    private static final String CHANNEL_ID = "com.h3c.zhdj.app.notification";

    public static NotificationManager getNotificationManager(Context context) {
        return (NotificationManager)context
                .getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public static void notify(Context context, Notification notification) {
        getNotificationManager(context).notify(NOTIFICATION_ID, notification);
    }

    public static void cancel(Context context) {
        getNotificationManager(context).cancel(NOTIFICATION_ID);
    }

    public static NotificationCompat.Builder getNotificationBuilder(Context context
            , String text) {
        return new NotificationCompat.Builder(context, CHANNEL_ID)
                .setTicker(context.getString(R.string.update_notify_ticker))
                .setContentTitle(context.getString(R.string.update_notify_title))
                .setContentText(text)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setAutoCancel(true);
    }

    public static void createNotificationChannel(Context context) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelName = context.getString(R.string.update_notify_title);
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, channelName,
                    NotificationManager.IMPORTANCE_LOW);
            channel.setDescription(context.getString(R.string.update_notify_ticker));
            channel.setSound(null, null); //静音模式
            getNotificationManager(context).createNotificationChannel(channel);
        }
    }
}
