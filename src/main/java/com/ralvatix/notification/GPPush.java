/*
 * On API 26 and up, initPush must run before sendNotification, because the builder posts to the
 * channel that initPush creates; below 26 it does nothing and builders use no channel.
 * sendNotification targets the activity class of RALVATIX.getContext() and puts the message into
 * the tap intent. receiveNotification, called with the reopened activity, stores that message in
 * RALVATIX.pushAlertMessage and hands any url extra to the main listener. Each extra is removed
 * once read, so a later call on the same intent does not report it again.
 */
package com.ralvatix.notification;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.ralvatix.interfaces.GPLog;
import com.ralvatix.interfaces.RALVATIX;

/**
 * Local notifications, shown at once with the push key as their id. Tapping one reopens the
 * game's activity with the message (and a url, where one is given) in its extras.
 */
public class GPPush {
    /**
     * The SDK tag serves as both the channel id and its user-visible name.
     */
    private static final String CHANNEL_ID = RALVATIX.TAG;

    public static void initPush(Context context) {
        if (Build.VERSION.SDK_INT < 26) return;
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, CHANNEL_ID, NotificationManager.IMPORTANCE_DEFAULT));
    }

    public static void sendNotification(int pushKey, String alertMessage) {
        sendNotification(pushKey, null, alertMessage);
    }

    public static void sendNotification(int pushKey, String playSound, String alertMessage) {
        GPLog.pushLog("[GPPush] sendNotification - pushKey : " + pushKey + " playSound : " + playSound + " message : " + alertMessage);
        Context context = RALVATIX.getContext();
        if (context == null) return;

        Intent intent = new Intent(context, context.getClass()).putExtra("message", alertMessage);
        // The push key is also the PendingIntent request code, so each key keeps its own intent;
        // FLAG_UPDATE_CURRENT puts the new message into an earlier pending intent with the same
        // key.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, pushKey, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Notification.Builder builder = Build.VERSION.SDK_INT >= 26 ? new Notification.Builder(context, CHANNEL_ID) : new Notification.Builder(context);
        builder.setSmallIcon(android.R.drawable.sym_def_app_icon).setContentTitle(context.getApplicationInfo().loadLabel(context.getPackageManager()))
                .setContentText(alertMessage).setContentIntent(pendingIntent).setAutoCancel(true);
        if (playSound != null) builder.setSound(Uri.parse("android.resource://" + context.getPackageName() + "/raw/" + playSound));
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(pushKey, builder.build());
    }

    public static void receiveNotification(Activity activity) {
        Intent intent = activity.getIntent();
        if (intent == null) return;

        String message = intent.getStringExtra("message");
        if (message != null) {
            GPLog.pushLog("[GPPush] receiveNotification - message : " + message);
            RALVATIX.pushAlertMessage = message;
            intent.removeExtra("message");
        }
        String url = intent.getStringExtra("url");
        if (url != null) {
            GPLog.pushLog("[GPPush] receiveNotification - url : " + url);
            intent.removeExtra("url");
            RALVATIX.getMainListener().didReceivePushUrl(url);
        }
    }
}
