/*
 * Drives app screens under Robolectric and checks what each one shows, saves and starts: the
 * start-page picker, the settings screen for a guest and for a member, the offline retry dialog,
 * the about page's link handling, the sign-up tab, and the back key on the main web view. Each
 * test builds its activity with setup(), acts through clicks or key events, then reads the outcome
 * from shadows: started intents, result codes and the latest dialog. Static Constant fields such
 * as loginFlag and beforeUrl are set before the step that depends on them. The main looper is
 * idled wherever dialog or pager work is posted rather than run at once.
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
import android.os.Looper;
import android.os.Parcel;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.viewpager2.widget.ViewPager2;

import jp.co.sollevan.nb.online.android.Constant;
import jp.co.sollevan.nb.online.android.Host;
import jp.co.sollevan.nb.online.android.R;
import jp.co.sollevan.nb.online.android.utility.PreferencesUtility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /**
     * The tests read through prefs what the screens saved, so it is built on the same application
     * object the screens run in.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final PreferencesUtility prefs = new PreferencesUtility(app);

    /**
     * Consumes the next started intent and returns its target class name; getNextStartedActivity
     * gives null when nothing was started, so a missing navigation fails here with a
     * NullPointerException.
     */
    private static String started(Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void startPageSavesChoiceAndReturnsOrOpensMainPage() {
        // With the "return" extra the picker acts as a sub-screen: a choice must be saved,
        // reported as RESULT_OK and the screen finished, instead of opening the main page.
        StartPageActivity forResult = Robolectric.buildActivity(StartPageActivity.class,
                new Intent(app, StartPageActivity.class).putExtra("return", true)).setup().get();
        forResult.findViewById(R.id.NBDButton).performClick();
        assertEquals("https://magazine.example/digital/index.html", prefs.loadStartPageURL());
        assertEquals(Activity.RESULT_OK, shadowOf(forResult).getResultCode());
        assertTrue(forResult.isFinishing());

        // Without the extra the digital button must show its selected drawable, matching the
        // digital choice saved just above; a new choice then opens WebViewActivity.
        StartPageActivity fromLogin = Robolectric.buildActivity(StartPageActivity.class).setup().get();
        assertEquals(R.drawable.selected_digital_button,
                shadowOf(fromLogin.findViewById(R.id.NBDButton).getBackground()).getCreatedFromResId());
        fromLogin.findViewById(R.id.NBOButton).performClick();
        assertEquals("https://magazine.example/index.html", prefs.loadStartPageURL());
        assertEquals(WebViewActivity.class.getName(), started(fromLogin));
    }

    @Test
    public void settingsShowButtonsByLoginStateAndLeadToTheirScreens() {
        // A fresh guest screen shows the login entry and hides logout, the Rhizome button and the
        // start-page button; the version text is compared exactly.
        SettingActivity guest = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals(View.VISIBLE, guest.findViewById(R.id.settingLoginButton).getVisibility());
        assertEquals(View.GONE, guest.findViewById(R.id.logoutButton).getVisibility());
        assertEquals(View.GONE, guest.findViewById(R.id.rhizomeSettingButton).getVisibility());
        assertEquals(View.GONE, guest.findViewById(R.id.startPageButton).getVisibility());
        assertEquals("3.3.5", ((android.widget.TextView) guest.findViewById(R.id.versionNumberText)).getText().toString());

        guest.findViewById(R.id.settingLoginButton).performClick();
        // getNextStartedActivity removes intents in order, so each click's intent is read before
        // the next click is made.
        Intent login = shadowOf(guest).getNextStartedActivity();
        assertEquals(LoginTabActivity.class.getName(), login.getComponent().getClassName());
        // The default of true means this passes only if the extra is present and set to false.
        assertFalse(login.getBooleanExtra("SETTING", true));
        guest.findViewById(R.id.aboutAppButton).performClick();
        assertEquals(AboutAppActivity.class.getName(), started(guest));
        guest.findViewById(R.id.otherNotificationSettingButton).performClick();
        assertEquals(OtherNotificationSettingActivity.class.getName(), started(guest));
        guest.findViewById(R.id.notificationSettingButton).performClick();
        // The notification button leaves the app for the system's app-details settings, so only
        // the intent's action is checked.
        assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                shadowOf(guest).getNextStartedActivity().getAction());

        // Opened with the "login" extra, the screen hides its login button even for a guest.
        SettingActivity fromLoginTab = Robolectric.buildActivity(SettingActivity.class,
                new Intent(app, SettingActivity.class).putExtra("login", true)).setup().get();
        assertEquals(View.GONE, fromLoginTab.findViewById(R.id.settingLoginButton).getVisibility());

        // A member is set up with both the static login flag and a saved member value of 1, before
        // the screen is built.
        Constant.loginFlag = true;
        prefs.saveMemberInformation(1);
        SettingActivity member = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals(View.VISIBLE, member.findViewById(R.id.logoutButton).getVisibility());
        assertEquals(View.VISIBLE, member.findViewById(R.id.rhizomeSettingButton).getVisibility());
        assertEquals(View.GONE, member.findViewById(R.id.settingLoginButton).getVisibility());
        member.findViewById(R.id.startPageButton).performClick();
        // The start-page button starts for a result with "return" set; feeding RESULT_OK back must
        // finish settings as well.
        Intent startPage = shadowOf(member).getNextStartedActivityForResult().intent;
        assertTrue(startPage.getBooleanExtra("return", false));
        shadowOf(member).receiveResult(startPage, Activity.RESULT_OK, null);
        assertTrue(member.isFinishing());
    }

    @Test
    public void offlineRetryShowsTheNetworkDialogAgain() {
        // The login flag is set so the Rhizome button is available; the active network is then
        // removed so the click meets the offline path.
        Constant.loginFlag = true;
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        settings.findViewById(R.id.rhizomeSettingButton).performClick();
        // Idling runs the posted dialog work so getLatestAlertDialog sees it.
        shadowOf(Looper.getMainLooper()).idle();
        // Pressing the positive button while still offline must bring up a showing dialog again.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // Its arguments parcel, as they do when the system saves the screen's state.
        settings.getFragmentManager().findFragmentByTag("network_error").getArguments().writeToParcel(Parcel.obtain(), 0);
    }

    @Test
    public void aboutPageKeepsOwnHostAndSendsOthersOut() {
        // The about page loads a fixed help URL; its WebViewClient keeps links on that help host
        // inside the web view (false) and hands links to other hosts to the system (true plus an
        // ACTION_VIEW intent).
        AboutAppActivity about = Robolectric.buildActivity(AboutAppActivity.class).setup().get();
        WebView webView = about.findViewById(R.id.aboutAppView);
        assertEquals("https://business.example/DD/help/AboutNBOApp_android/index.html",
                shadowOf(webView).getLastLoadedUrl());
        WebViewClient client = shadowOf(webView).getWebViewClient();
        assertFalse(client.shouldOverrideUrlLoading(webView, "https://business.example/DD/help/other.html"));
        assertTrue(client.shouldOverrideUrlLoading(webView, "https://news.example/atcl/1/"));
        // True from shouldOverrideUrlLoading means the web view did not load the link, so the URL
        // must arrive as this intent's data.
        Intent out = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, out.getAction());
        assertEquals("https://news.example/atcl/1/", out.getDataString());
    }

    @Test
    public void signUpTabOpensRegistrationInBrowser() {
        // POSITION 1 selects the second tab; idling lets ViewPager2 settle on it before that
        // page's button is looked up.
        LoginTabActivity tabs = Robolectric.buildActivity(LoginTabActivity.class,
                new Intent(app, LoginTabActivity.class).putExtra("POSITION", 1)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager2 pager = tabs.findViewById(R.id.view_pager);
        assertEquals(1, pager.getCurrentItem());
        View signin = tabs.findViewById(R.id.signinButton);
        signin.performClick();
        Intent browser = shadowOf(tabs).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // Only the prefix is checked, so whatever path or query the screen adds to the
        // registration address does not matter.
        assertTrue(browser.getDataString().startsWith("https://id.example/"));
    }

    @Test
    public void backWithoutHistoryAsksBeforeLeaving() {
        WebViewActivity main = Robolectric.buildActivity(WebViewActivity.class).setup().get();
        WebView webView = main.findViewById(R.id.webView);
        // The back key is sent only after the web view has loaded a first URL.
        Host.waitFor(() -> shadowOf(webView).getLastLoadedUrl() != null);
        // With no web history, back must not finish at once but ask first; confirming finishes the
        // screen and resets beforeUrl to an empty string.
        Constant.beforeUrl = "https://news.example/atcl/2/";
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertFalse(main.isFinishing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.isFinishing());
        assertEquals("", Constant.beforeUrl);
    }
}
