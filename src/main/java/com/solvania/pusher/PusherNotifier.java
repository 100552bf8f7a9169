/*
 * Builds and posts one expandable system notification from two icon ids and a defaults mask fixed
 * at construction. notify first checks both icons. On Android O or later, with a target SDK of O
 * or later, it registers the default channel and builds against it; otherwise it uses the builder
 * without a channel. The title and text are set both as the collapsed content and as a
 * BigTextStyle for the expanded view.
 */
package com.solvania.pusher;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Build;

import androidx.core.app.NotificationCompat;

class PusherNotifier {
    private static final String DEFAULT_CHANNEL_NAME = "デフォルトの通知";
    private int smallIconResourceId;
    private int largeIconResourceId;
    private int notificationDefault;

    PusherNotifier(int smallIconResourceId, int largeIconResourceId, int notificationDefault) {
        this.smallIconResourceId = smallIconResourceId;
        this.largeIconResourceId = largeIconResourceId;
        this.notificationDefault = notificationDefault;
    }

    void notify(Context context, PendingIntent contentIntent, int notificationId, String ticker, String contentTitle, String contentText, long when) {

        // Both icon ids must be positive; a zero or -1 id drops the notification silently, with no
        // log and no exception.
        if (smallIconResourceId <= 0) {
            return;
        }

        if (largeIconResourceId <= 0) {
            return;
        }

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder;
        int target = context.getApplicationInfo().targetSdkVersion;
        // A channel is needed only when both the device and the app's target SDK are O or later;
        // registering an existing channel id again keeps a single channel, so repeating this on
        // each notify does not add channels.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && target >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(Pusher.DEFAULT_CHANNEL_ID, DEFAULT_CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.setShowBadge(true);
            notificationManager.createNotificationChannel(notificationChannel);
            builder = new NotificationCompat.Builder(context, notificationChannel.getId());
        } else {
            //noinspection deprecation
            builder = new NotificationCompat.Builder(context);
        }

        builder.setContentIntent(contentIntent);
        builder.setSmallIcon(smallIconResourceId);
        builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), largeIconResourceId));
        builder.setTicker(ticker);
        builder.setContentTitle(contentTitle);
        builder.setContentText(contentText);
        builder.setWhen(when);
        builder.setAutoCancel(true);
        builder.setDefaults(notificationDefault);

        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.setBigContentTitle(contentTitle);
        bigTextStyle.bigText(contentText);
        builder.setStyle(bigTextStyle);

        notificationManager.notify(notificationId, builder.build());
    }
}
