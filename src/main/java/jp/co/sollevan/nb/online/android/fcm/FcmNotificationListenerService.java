/*
 * Turns incoming FCM data messages into system notifications that open SplashActivity. Each
 * message is checked in two independent ways. First, GsonUtility parses the custom field into a
 * Custom, and a non-null result posts a dialog-style notification. Second, a message carrying
 * push_id gets a notification built from its title, body and url fields. A message that matches
 * both checks produces two notifications. Both builders use the same launch flags, sound,
 * vibration, icon and channel handling. Each uses a random number as both the request code and the
 * notification id.
 */
package jp.co.sollevan.nb.online.android.fcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;
import java.util.Random;

import jp.co.sollevan.nb.online.android.R;
import jp.co.sollevan.nb.online.android.activity.SplashActivity;
import jp.co.sollevan.nb.online.android.entity.push.Custom;
import jp.co.sollevan.nb.online.android.utility.GsonUtility;

public class FcmNotificationListenerService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Map<String, String> data = remoteMessage != null ? remoteMessage.getData() : null;

        {
            // The custom field may be absent, and only a non-null Custom from the parser leads to
            // a notification.
            String custom = data.get("custom");
            Custom dialogContents = GsonUtility.dialogContentsFromJson(custom);
            if (dialogContents != null) {
                sendNotification(dialogContents);
            }
        }

        {
            // This check does not depend on the custom check above, so a message carrying both
            // fields gets two separate notifications.
            if (remoteMessage.getData().containsKey("push_id")) {
                sendPtNotification(remoteMessage.getData());
            }
        }
    }

    private void sendPtNotification(Map<String, String> data) {
        // A value from 0 to 9,999,999 serves as both the PendingIntent request code and the
        // notification id. Each push therefore gets its own entry and intent, unless the same
        // number is drawn again, in which case the earlier entry is replaced.
        int requestCode = new Random().nextInt(10000000);

        // These flags start SplashActivity in a fresh task and clear any existing one; url and
        // push_id travel as extras.
        Intent intent = new Intent(this, SplashActivity.class)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("url", data.get("url"));
        intent.putExtra("push_id", data.get("push_id"));
        // FLAG_CANCEL_CURRENT cancels any pending intent with the same request code before this
        // one is created. FLAG_IMMUTABLE keeps the extras from being changed by whoever fires the
        // intent.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, requestCode, intent,
                PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        Notification.Builder builder = new Notification.Builder(this);
        builder.setAutoCancel(true);
        builder.setContentIntent(pendingIntent);
        builder.setContentTitle(data.get("title"));
        builder.setContentText(data.get("body"));
        builder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
        builder.setSmallIcon(R.mipmap.ic_notification);
        builder.setShowWhen(true);
        builder.setTicker(data.get("body"));
        builder.setStyle(new Notification.BigTextStyle().bigText(data.get("body")));

        // From API 26 a notification needs a channel, and the id here comes from a string
        // resource. A channel with that id must already exist, or the notification is not shown.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {//Android8.0以上の場合の処理
            builder.setChannelId(getString(R.string.channel_id));
        }
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(requestCode, builder.build());
    }

    /**
     * Works like sendPtNotification, except that the url, title and text come from the nested
     * dialog_contents and no push_id extra is added.
     */
    private void sendNotification(Custom dialogContents) {
        int requestCode = new Random().nextInt(10000000);

        Intent intent = new Intent(this, SplashActivity.class)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("url", dialogContents.dialog_contents.url);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, requestCode, intent,
                PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        Notification.Builder builder = new Notification.Builder(this);
        builder.setAutoCancel(true);
        builder.setContentIntent(pendingIntent);
        builder.setContentTitle(dialogContents.dialog_contents.title);
        builder.setContentText(dialogContents.dialog_contents.message);
        builder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
        builder.setSmallIcon(R.mipmap.ic_notification);
        builder.setShowWhen(true);
        builder.setTicker(dialogContents.dialog_contents.message);
        builder.setStyle(new Notification.BigTextStyle().bigText(dialogContents.dialog_contents.message));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {//Android8.0以上の場合の処理
            builder.setChannelId(getString(R.string.channel_id));
        }
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(requestCode, builder.build());
    }
}
