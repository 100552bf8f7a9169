/*
 * Runs the settings screens against HTTPS servers on the local machine and checks both what the
 * screens show and what the servers kept. Sessions come from MainPageTest.loggedIn, the servers'
 * kept maps are read through Host.standIn, and Host.waitFor waits on conditions that depend on
 * background network calls and progress dialogs. The tests cover automatic login and logout,
 * saving and reloading the per-category notification switches, the fixed page opened without a
 * session, and opting out of and back into editorial notifications, including retries while the
 * push server cannot be reached.
 */
package jp.co.sollevan.nb.online.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.Switch;

import com.google.firebase.iid.FirebaseInstanceId;
import com.solvania.pusher.Pusher;

import java.net.InetSocketAddress;
import java.net.ProxySelector;
import java.util.Map;

import jp.co.sollevan.nb.online.android.Constant;
import jp.co.sollevan.nb.online.android.Host;
import jp.co.sollevan.nb.online.android.R;
import jp.co.sollevan.nb.online.android.utility.CookieUtility;
import jp.co.sollevan.nb.online.android.utility.PreferencesUtility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * Settings, Rhizome settings and other notification settings against the stand-in servers.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsServerTest {

    /**
     * Each notification-category switch of RhizomeSettingActivity, in the order of the category
     * codes 01 to 04 and 07 to 13.
     */
    private static final int[] SWITCHES = {R.id.inf_cate01, R.id.inf_cate02, R.id.inf_cate03, R.id.inf_cate04,
            R.id.inf_cate07, R.id.inf_cate08, R.id.inf_cate09, R.id.inf_cate10, R.id.inf_cate11, R.id.inf_cate12,
            R.id.inf_cate13};

    private final Application app = RuntimeEnvironment.getApplication();
    private final PreferencesUtility prefs = new PreferencesUtility(app);

    /**
     * Navigation here follows network replies, so this waits until the activity has started
     * something before consuming that intent.
     */
    private static Intent nextScreen(Activity activity) {
        Host.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void resumeLogsInAndLogoutClearsTheSession() throws Exception {
        // A saved login with its cookie list emptied and the flag off: the logout button turning
        // visible and loginFlag turning true show that the screen signed in again by itself.
        MainPageTest.loggedIn("paid@example.com", "paid-pass", 1);
        CookieUtility.setCookie(new java.util.ArrayList<>());
        Constant.loginFlag = false;
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        Host.waitFor(() -> settings.findViewById(R.id.logoutButton).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, settings.findViewById(R.id.rhizomeSettingButton).getVisibility());
        assertTrue(Constant.loginFlag);

        // Logout must open the main web view and clear the saved token, the cookie list and the
        // login flag.
        settings.findViewById(R.id.logoutButton).performClick();
        assertEquals(WebViewActivity.class.getName(), nextScreen(settings).getComponent().getClassName());
        assertEquals("", prefs.loadTokenId());
        assertTrue(CookieUtility.getCookie().isEmpty());
        assertFalse(Constant.loginFlag);
    }

    @Test
    public void rhizomeSettingsFollowTheServerAndAreKept() throws Exception {
        MainPageTest.loggedIn("paid@example.com", "paid-pass", 1);
        // The device token is fixed so the server's record for this device can be looked up under
        // "rhizome-device" afterwards.
        prefs.saveDeviceToken("rhizome-device");
        RhizomeSettingActivity first = Robolectric.buildActivity(RhizomeSettingActivity.class).setup().get();
        // The progress dialog keeps register out of reach until the saved states are shown.
        Host.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        // On first load for a paid member every category is on and enabled.
        for (int id : SWITCHES) {
            assertTrue(((Switch) first.findViewById(id)).isChecked());
            assertTrue(first.findViewById(id).isEnabled());
        }
        ((Switch) first.findViewById(R.id.inf_cate01)).setChecked(false);
        ((Switch) first.findViewById(R.id.inf_cate12)).setChecked(false);
        // Registering sends the switch states and finishes the screen; category 01, switched off,
        // must be kept as "0" under this device token.
        first.findViewById(R.id.setting_register).performClick();
        Host.waitFor(first::isFinishing);
        assertEquals("0", Host.<Map<String, Map<String, String>>>standIn("devices").get("rhizome-device").get("config_01"));

        // Signing in as a free member on the same device must show the saved choices (01 and 12
        // off, 11 still on) and disable categories 08 and 10 while 07 stays enabled.
        MainPageTest.loggedIn("free@example.com", "free-pass", 2);
        RhizomeSettingActivity second = Robolectric.buildActivity(RhizomeSettingActivity.class).setup().get();
        // inf_cate13 turning on is the sign that the saved states have been applied to the
        // switches.
        Host.waitFor(() -> ((Switch) second.findViewById(R.id.inf_cate13)).isChecked());
        assertFalse(((Switch) second.findViewById(R.id.inf_cate01)).isChecked());
        assertFalse(((Switch) second.findViewById(R.id.inf_cate12)).isChecked());
        assertTrue(((Switch) second.findViewById(R.id.inf_cate11)).isChecked());
        assertFalse(second.findViewById(R.id.inf_cate08).isEnabled());
        assertFalse(second.findViewById(R.id.inf_cate10).isEnabled());
        assertTrue(second.findViewById(R.id.inf_cate07).isEnabled());

        // With no network, register must show a dialog and leave the screen open.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        second.findViewById(R.id.setting_register).performClick();
        Host.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertFalse(second.isFinishing());
    }

    @Test
    public void rhizomeWithoutSessionOpensFixedPage() {
        // Without a saved session the screen sets a fixed pushUrl, opens the main web view and
        // finishes.
        RhizomeSettingActivity screen = Robolectric.buildActivity(RhizomeSettingActivity.class).setup().get();
        assertEquals(WebViewActivity.class.getName(), nextScreen(screen).getComponent().getClassName());
        assertEquals("https://news.example/atcl/gen/19/00062/072000017/", Constant.pushUrl);
        assertTrue(screen.isFinishing());
    }

    /**
     * Returns the server's record keyed by the encrypted UUID the push library reports, or null
     * until this install has registered.
     */
    private Map<String, String> customer() {
        return Host.<Map<String, Map<String, String>>>standIn("customers").get(Pusher.getEncryptedUuid());
    }

    /**
     * Builds the screen, waits for its progress dialog to close, checks the editorial switch and
     * returns the screen for the caller to change and register.
     */
    private OtherNotificationSettingActivity otherSettings(boolean expectedOn) {
        OtherNotificationSettingActivity screen = Robolectric.buildActivity(OtherNotificationSettingActivity.class).setup().get();
        // The progress dialog closes when the attributes have been fetched or refused.
        Host.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(expectedOn, ((Switch) screen.findViewById(R.id.notification_from_editorial_switch)).isChecked());
        return screen;
    }

    @Test
    public void otherNotificationsOptOutAndInAgain() throws Exception {
        // The test first waits until this install's token is stored on its record, so later
        // attribute updates go to an existing record.
        String token = FirebaseInstanceId.getInstance().getToken();
        Host.waitFor(() -> customer() != null && token.equals(customer().get("device_token")));

        OtherNotificationSettingActivity on = otherSettings(true);
        ((Switch) on.findViewById(R.id.notification_from_editorial_switch)).setChecked(false);
        on.findViewById(R.id.other_notification_register).performClick();
        Host.waitFor(on::isFinishing);
        // Turning editorial notifications off must be kept as ":opt_out_at" = "1" on the record.
        assertEquals("1", customer().get(":opt_out_at"));

        // A different token is registered first, so turning notifications on must also put the
        // real token back on the record.
        Pusher.registerRegistrationId("stale-token");
        OtherNotificationSettingActivity off = otherSettings(false);
        ((Switch) off.findViewById(R.id.notification_from_editorial_switch)).setChecked(true);
        off.findViewById(R.id.other_notification_register).performClick();
        Host.waitFor(off::isFinishing);
        assertEquals("0", customer().get(":opt_out_at"));
        Host.waitFor(() -> token.equals(customer().get("device_token")));
    }

    @Test
    public void otherNotificationsRetryWhileThePushServerIsUnreachable() {
        String token = FirebaseInstanceId.getInstance().getToken();
        Host.waitFor(() -> customer() != null && token.equals(customer().get("device_token")));
        OtherNotificationSettingActivity screen = otherSettings(true);
        ((Switch) screen.findViewById(R.id.notification_from_editorial_switch)).setChecked(false);
        // The push server's connections go to a closed port until it is reachable again.
        ProxySelector direct = ProxySelector.getDefault();
        // Every connection is routed through a proxy at port 1 of the local machine, where nothing
        // listens, so each request fails.
        ProxySelector.setDefault(ProxySelector.of(new InetSocketAddress("127.0.0.1", 1)));
        try {
            screen.findViewById(R.id.other_notification_register).performClick();
            // A one-element array lets the waitFor lambda hand back the dialog it found.
            AlertDialog[] shown = {null};
            // Four dialogs are answered: the first three while unreachable, then the route is
            // restored just before the fourth retry so that retry can succeed.
            for (int retry = 0; retry <= 3; retry++) {
                AlertDialog before = shown[0];
                // A dialog counts only if it is not the one answered last time and is showing, so
                // a retry that brings no new dialog stalls the wait.
                Host.waitFor(() -> (shown[0] = ShadowAlertDialog.getLatestAlertDialog()) != before && shown[0].isShowing());
                if (retry == 3) {
                    ProxySelector.setDefault(direct);
                }
                shown[0].getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            }
        } finally {
            // Restoring here as well covers a wait or click that throws, so later tests still
            // reach the servers.
            ProxySelector.setDefault(direct);
        }
        Host.waitFor(screen::isFinishing);
        // The opt-out is kept once a retry gets through.
        assertEquals("1", customer().get(":opt_out_at"));
    }
}
