/*
 * Drives LoginTabActivity and SplashActivity against the local sign-in and app servers and checks
 * the preferences, flags and server records each login leaves. login fills the mail and password
 * fields and clicks the button; nextScreen drives the looper until an activity is started and
 * returns its class name. Paid accounts end on StartPageActivity with member information 1 and
 * free-only ones on WebViewActivity with 2. A wrong password shows the auth error, and an unknown
 * saved token at launch is cleared with a toast.
 */
package jp.co.sollevan.nb.online.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.EditText;

import java.time.Duration;
import java.util.Map;

import jp.co.sollevan.nb.online.android.Constant;
import jp.co.sollevan.nb.online.android.Host;
import jp.co.sollevan.nb.online.android.R;
import jp.co.sollevan.nb.online.android.network.client.LoginApiClient;
import jp.co.sollevan.nb.online.android.utility.PreferencesUtility;
import jp.co.sollevan.nb.online.android.utility.Utility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Login and auto-login against the stand-in sign-in and app servers.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final PreferencesUtility prefs = new PreferencesUtility(app);

    private ActivityController<LoginTabActivity> login(String mail, String password) {
        ActivityController<LoginTabActivity> controller = Robolectric.buildActivity(LoginTabActivity.class).setup();
        LoginTabActivity tabs = controller.get();
        // Drains work posted during setup before the fields are looked up.
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) tabs.findViewById(R.id.mailEdit)).setText(mail);
        ((EditText) tabs.findViewById(R.id.passEdit)).setText(password);
        tabs.findViewById(R.id.loginButton).performClick();
        // Returns the controller so a test can move the activity through its lifecycle after the
        // click.
        return controller;
    }

    private static String nextScreen(Activity activity) {
        // Waits, driving the main looper, until some activity was started, then consumes that
        // intent.
        Host.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void paidLoginLaundersRegistersCookiesAndOffersStartPage() {
        LoginTabActivity tabs = login("paid@example.com", "paid-pass").get();
        assertEquals(StartPageActivity.class.getName(), nextScreen(tabs));
        assertTrue(Constant.loginFlag);
        assertEquals(1, prefs.loadMemberInformation());
        // The token saved on the device must be one the sign-in server issued for this mail.
        assertEquals("paid@example.com", Host.<Map<String, String>>standIn("tokens").get(prefs.loadTokenId()));

        // The device record is keyed by the saved device token. cookie_data may arrive after the
        // screen change, so the test waits for it.
        Map<String, String> device = Host.<Map<String, Map<String, String>>>standIn("devices").get(prefs.loadDeviceToken());
        assertEquals("1", device.get("payflg"));
        assertEquals("3.3.5", device.get("app_version"));
        Host.waitFor(() -> device.containsKey("cookie_data"));
        assertTrue(device.get("cookie_data").startsWith("NBSESSION="));
    }

    @Test
    public void freeOnlyUserFallsBackToFreeService() {
        LoginTabActivity tabs = login("free@example.com", "free-pass").get();
        assertEquals(WebViewActivity.class.getName(), nextScreen(tabs));
        assertEquals(2, prefs.loadMemberInformation());
    }

    @Test
    public void wrongPasswordShowsAuthError() {
        login("paid@example.com", "wrong");
        Host.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(app.getString(R.string.auth_error_dialog_message),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // A failed login saves no token, leaving the empty default.
        assertEquals("", prefs.loadTokenId());

        // Answered after the user has left the app: no dialog is added once the state is saved.
        login("paid@example.com", "wrong").pause().stop().saveInstanceState(new Bundle());
        // Fails after 15 seconds if the latest dialog is still showing.
        Host.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * Asks the sign-in server for a token directly, with the free service id and without the UI,
     * so that a later launch can auto-login with it.
     */
    private String tokenOf(String mail, String password) throws Exception {
        return LoginApiClient.getInstance().getIApiRequests().login(Utility.createAuthorization("", ""), "test",
                mail, password, app.getString(R.string.free_target_serviceId)).execute().body().tokenId;
    }

    private SplashActivity launch() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return splash;
    }

    @Test
    public void autoLoginAtLaunch() throws Exception {
        // A saved paid token with no start page URL leads to StartPageActivity; once a start page
        // URL is saved, the same token leads to WebViewActivity.
        prefs.saveTokenId(tokenOf("paid@example.com", "paid-pass"));
        assertEquals(StartPageActivity.class.getName(), nextScreen(launch()));
        assertEquals(1, prefs.loadMemberInformation());

        prefs.saveStartPageURL("https://magazine.example/index.html");
        assertEquals(WebViewActivity.class.getName(), nextScreen(launch()));

        // A free token also logs in at launch, but it lands on WebViewActivity with member
        // information 2.
        prefs.saveTokenId(tokenOf("free@example.com", "free-pass"));
        assertEquals(WebViewActivity.class.getName(), nextScreen(launch()));
        assertEquals(2, prefs.loadMemberInformation());
        assertTrue(Constant.loginFlag);
    }

    @Test
    public void unknownTokenAtLaunchLogsOut() {
        // The server does not know this token. Launch still reaches WebViewActivity, toasts
        // auto_login_toast and clears the saved token.
        prefs.saveTokenId("no-such-token");
        assertEquals(WebViewActivity.class.getName(), nextScreen(launch()));
        assertEquals(app.getString(R.string.auto_login_toast), ShadowToast.getTextOfLatestToast());
        assertEquals("", prefs.loadTokenId());
    }
}
