/*
 * Launches SplashActivity from a launcher intent and checks where it goes. With push extras and no
 * saved token, it opens WebViewActivity as a guest, keeps the push URL and id, and creates the
 * notification channel. With no network, it starts nothing and shows the network error dialog.
 */
package jp.co.sollevan.nb.online.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;

import com.solvania.pusher.Pusher;

import java.time.Duration;

import jp.co.sollevan.nb.online.android.activity.SplashActivity;
import jp.co.sollevan.nb.online.android.activity.WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private SplashActivity launch(Intent launcher) {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        // One second of looper time; anything the splash schedules later than that is not seen by
        // these tests.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return splash;
    }

    @Test
    public void launchFromPushWithoutTokenOpensMainPageAsGuest() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .putExtra("url", "https://news.example/atcl/5/").putExtra("push_id", "101");
        SplashActivity splash = launch(launcher);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), next.getComponent().getClassName());
        // No saved token exists, so loginFlag stays false while the push URL is kept in
        // Constant.pushUrl for the main page.
        assertFalse(Constant.loginFlag);
        assertEquals("https://news.example/atcl/5/", Constant.pushUrl);
        // The push_id extra reaches Pusher, which appends it as ptp to beacon URLs.
        assertEquals("101", Uri.parse(Pusher.trackBeaconURLStringWithURLString("https://news.example/")).getQueryParameter("ptp"));
        // The channel named by channel_id must exist after launch.
        assertNotNull(app.getSystemService(NotificationManager.class).getNotificationChannel(app.getString(R.string.channel_id)));
    }

    @Test
    public void launchOfflineOffersRetry() {
        // Null active network info makes the app see no connection.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        SplashActivity splash = launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        // Offline, the splash stays put and offers the retry dialog instead of moving on.
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertEquals(app.getString(R.string.network_error_dialog_message),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
