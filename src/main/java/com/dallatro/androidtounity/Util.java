package com.dallatro.androidtounity;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.RemoteInput;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Icon;
import android.os.Build;

/**
 * Notifications that take a text reply, handled by NotificationService.
 */
public class Util {
    public static final String NOTIFICATION_TAG = "androidtounity";
    // Intent extra naming the notification a reply belongs to
    public static final String NOTIFICATION_ID = "notification_id";
    private static final String CHANNEL_ID = "androidtounity";

    /**
     * A notification with a reply action: the text typed (RemoteInput "key_text_reply") starts
     * NotificationService with this notification's id.
     */
    public static Notification.Builder createBaseNotificationBuilder(Context context, int notificationId) {
        // NotificationService is Kotlin, so it is named rather than referenced as a class here.
        Intent intent = new Intent().setClassName(context, "com.dallatro.androidtounity.NotificationService")
                .putExtra(NOTIFICATION_ID, notificationId);
        // The system fills the reply into the intent, so it must stay mutable.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT
                | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : 0);
        PendingIntent replyIntent = PendingIntent.getService(context, notificationId, intent, flags);
        RemoteInput remoteInput = new RemoteInput.Builder("key_text_reply").setLabel("回复").build();
        Notification.Action action = new Notification.Action.Builder(
                Icon.createWithResource(context, android.R.drawable.ic_menu_send), "回复", replyIntent)
                .addRemoteInput(remoteInput).build();

        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = context.getSystemService(NotificationManager.class);
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getApplicationInfo().loadLabel(context.getPackageManager()),
                    NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        return builder.setSmallIcon(android.R.drawable.ic_dialog_info)
                .setContentTitle(context.getApplicationInfo().loadLabel(context.getPackageManager()))
                .addAction(action);
    }
}
