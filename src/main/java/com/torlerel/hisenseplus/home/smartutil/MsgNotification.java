/*
 * Posts and cancels the app's status-bar notification for pushed messages. notifyMsgRecvEvent only
 * forwards to updateNotifaction, which builds a notification with the app logo, the current time,
 * the default sound and auto-cancel, and posts it under NOTIFICATION_ID. Because every post reuses
 * that id, a new message replaces the one already shown rather than adding another.
 */
package com.torlerel.hisenseplus.home.smartutil;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.RequiresApi;

import com.torlerel.hisenseplus.home.R;

/**
 * 推送消息弹框
 */
public class MsgNotification {

    private static String TAG = "MsgNotification";

    /**
     * Not final, so reassigning it changes both the notification id and the PendingIntent request
     * code from then on; cancelNotification must be passed the same value to remove the posted
     * notification.
     */
    public static int NOTIFICATION_ID = 10001;

    public static void cancelNotification(Context context, int id) {
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(id);
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    public static void notifyMsgRecvEvent(Context context, String title, String msg) {
        updateNotifaction(context, title, msg);
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    public static void updateNotifaction(Context context, String title, String msg) {
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        Notification.Builder notification = new Notification.Builder(context);
        notification.setSmallIcon(R.mipmap.owner_logo);
        notification.setWhen(System.currentTimeMillis());
        notification.setDefaults(Notification.DEFAULT_SOUND);
        notification.setContentTitle(title);
        notification.setContentText(msg);
        // Auto-cancel removes the notification when the user taps it.
        notification.setAutoCancel(true);

        Intent intent = new Intent();
        // The request code is the same every time. FLAG_CANCEL_CURRENT cancels any earlier
        // PendingIntent with that code before this one is created; FLAG_IMMUTABLE keeps other apps
        // from filling in the empty intent.
        PendingIntent pendingIntent = PendingIntent.getActivity(context,
                NOTIFICATION_ID, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        notification.setContentIntent(pendingIntent);

        notificationManager.notify(NOTIFICATION_ID, notification.build());
    }
}
