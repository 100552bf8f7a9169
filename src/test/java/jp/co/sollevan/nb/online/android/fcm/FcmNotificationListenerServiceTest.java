/*
 * Checks that FcmNotificationListenerService turns a push message into exactly one posted
 * notification whose tap opens SplashActivity with the message's URL, plus push_id when the
 * message has one. receive() starts the service, delivers the data map and unwraps the
 * notification's PendingIntent to the intent it would send.
 */
package jp.co.sollevan.nb.online.android.fcm;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.RemoteMessage;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.sollevan.nb.online.android.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FcmNotificationListenerServiceTest {

    private final NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
            .getSystemService(Context.NOTIFICATION_SERVICE);

    /**
     * Fails unless exactly one notification was posted, so a message that posts none or several is
     * caught here.
     */
    private Intent receive(Map<String, String> data) {
        Robolectric.setupService(FcmNotificationListenerService.class).onMessageReceived(new RemoteMessage(data));
        List<Notification> posted = shadowOf(manager).getAllNotifications();
        assertEquals(1, posted.size());
        return shadowOf(posted.get(0).contentIntent).getSavedIntent();
    }

    @Test
    public void customMessageOpensSplashWithItsUrl() {
        Map<String, String> data = new HashMap<>();
        data.put("custom", "{\"dialog_contents\":{\"title\":\"T\",\"message\":\"M\",\"url\":\"https://news.example/atcl/3/\"}}");
        Intent intent = receive(data);
        assertEquals(SplashActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("https://news.example/atcl/3/", intent.getStringExtra("url"));
    }

    @Test
    public void pushIdMessageOpensSplashWithUrlAndPushId() {
        Map<String, String> data = new HashMap<>();
        data.put("push_id", "12");
        data.put("url", "https://news.example/atcl/4/");
        // A custom value that is not JSON must not stop the message from using its top-level url
        // and push_id.
        data.put("custom", "not json");
        Intent intent = receive(data);
        assertEquals(SplashActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("12", intent.getStringExtra("push_id"));
        assertEquals("https://news.example/atcl/4/", intent.getStringExtra("url"));
    }
}
