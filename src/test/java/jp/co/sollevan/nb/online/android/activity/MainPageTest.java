/*
 * Opens WebViewActivity against the local web and sign-in servers and checks what it loads first,
 * how it handles tapped links, the menu and back key, offline errors, pending laundering and page
 * attributes. loggedIn reproduces the state a login leaves without using the login screen. open
 * builds the activity and waits for the news index page. tap hands a URL to the WebView client and
 * requires the app to take it, while loaded and nextScreen wait on the main looper. PageScripts
 * gives one test fixed script answers.
 */
package jp.co.sollevan.nb.online.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Parcel;
import android.view.KeyEvent;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import androidx.appcompat.widget.Toolbar;

import com.google.firebase.iid.FirebaseInstanceId;
import com.solvania.pusher.Pusher;

import java.util.HashMap;
import java.util.Map;

import jp.co.sollevan.nb.online.android.Constant;
import jp.co.sollevan.nb.online.android.Host;
import jp.co.sollevan.nb.online.android.R;
import jp.co.sollevan.nb.online.android.entity.login.loginResult;
import jp.co.sollevan.nb.online.android.network.client.LoginApiClient;
import jp.co.sollevan.nb.online.android.utility.CookieUtility;
import jp.co.sollevan.nb.online.android.utility.PreferencesUtility;
import jp.co.sollevan.nb.online.android.utility.Utility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

/**
 * The main page against the stand-in web and sign-in servers.
 */
@RunWith(RobolectricTestRunner.class)
public class MainPageTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final PreferencesUtility prefs = new PreferencesUtility(app);
    private ActivityController<WebViewActivity> controller;
    private WebViewActivity main;
    private WebView webView;

    /** The page's JavaScript, as the WebView of a device would answer it. */
    @Implements(WebView.class)
    public static class PageScripts extends ShadowWebView {
        /**
         * Maps script text to its result; a script not in the map is answered with null.
         */
        static final Map<String, String> VALUES = new HashMap<>();

        @Implementation
        protected void evaluateJavascript(String script, ValueCallback<String> callback) {
            // Calls back at once, before evaluateJavascript returns.
            callback.onReceiveValue(VALUES.get(script));
        }
    }

    static loginResult signIn(String mail, String password, int serviceId) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        return LoginApiClient.getInstance().getIApiRequests().login(Utility.createAuthorization("", ""), "test",
                mail, password, app.getString(serviceId)).execute().body();
    }

    /** The state a login leaves: token, member type, cookies. */
    static void loggedIn(String mail, String password, int member) throws Exception {
        // Member 1 signs in with the paid service id and any other value with the free one. The
        // result's cookie and nidSerial then feed CookieUtility.
        loginResult result = signIn(mail, password, member == 1 ? R.string.pay_target_serviceId : R.string.free_target_serviceId);
        PreferencesUtility prefs = new PreferencesUtility(RuntimeEnvironment.getApplication());
        prefs.saveTokenId(result.tokenId);
        prefs.saveMemberInformation(member);
        CookieUtility.makeCookie(result.cookie);
        CookieUtility.makeNIdSerialCookie(result.nidSerial);
        Constant.loginFlag = true;
    }

    private void open() {
        controller = Robolectric.buildActivity(WebViewActivity.class).setup();
        main = controller.get();
        webView = main.findViewById(R.id.webView);
        // With no push URL or start page, the first load is the news index page.
        loaded("https://news.example/index.html");
    }

    private void loaded(String url) {
        // Compares the last loaded URL by equality, so an earlier load of the same URL also
        // satisfies the wait.
        Host.waitFor(() -> url.equals(shadowOf(webView).getLastLoadedUrl()));
    }

    /**
     * shouldOverrideUrlLoading must return true, meaning the app handles the URL itself; callers
     * then check which load or screen followed.
     */
    private void tap(String url) {
        // The WebView leaves a tapped link to the app's own check.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url));
    }

    private Intent nextScreen() {
        Host.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void firstPageIsPushUrlThenStartPageOfPaidMembers() throws Exception {
        loggedIn("paid@example.com", "paid-pass", 1);
        prefs.saveStartPageURL("https://magazine.example/digital/index.html");
        // A pending push URL wins over the saved start page and is cleared once loaded, so the
        // second activity loads the start page.
        Constant.pushUrl = "https://news.example/atcl/5/";
        main = Robolectric.buildActivity(WebViewActivity.class).setup().get();
        webView = main.findViewById(R.id.webView);
        loaded("https://news.example/atcl/5/");
        assertEquals("", Constant.pushUrl);

        main = Robolectric.buildActivity(WebViewActivity.class).setup().get();
        webView = main.findViewById(R.id.webView);
        loaded("https://magazine.example/digital/index.html");
    }

    @Test
    public void memberLinksLoadWithSessionOrAfterAutoLogin() throws Exception {
        loggedIn("paid@example.com", "paid-pass", 1);
        open();
        tap("https://news.example/atcl/7/");
        loaded("https://news.example/atcl/7/");
        // The session cookie from sign-in was written to the WebView's CookieManager for the news
        // host.
        assertTrue(CookieManager.getInstance().getCookie("https://news.example").contains("NBSESSION="));

        // With the saved cookies emptied, the next member link goes through a fresh login;
        // afterwards one cookie is kept and loginFlag stays true.
        CookieUtility.setCookie(new java.util.ArrayList<>());
        tap("https://news.example/atcl/8/");
        loaded("https://news.example/atcl/8/");
        assertEquals(1, CookieUtility.getCookie().size());
        assertTrue(Constant.loginFlag);
    }

    @Test
    public void blockedPagesOpenLoginTabsAndDownloadsGoOut() throws Exception {
        loggedIn("free@example.com", "free-pass", 2);
        open();
        // A free member tapping this article is sent to a screen at POSITION 1. The login link
        // opens LoginTabActivity at POSITION 0, and a PDF link goes out as ACTION_VIEW with the
        // URL as data.
        tap("https://news.example/atcl/9/");
        assertEquals(1, nextScreen().getIntExtra("POSITION", -1));
        tap("https://news.example/login/");
        Intent login = nextScreen();
        assertEquals(LoginTabActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(0, login.getIntExtra("POSITION", -1));
        tap("https://news.example/files/report.pdf");
        Intent download = nextScreen();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals("https://news.example/files/report.pdf", download.getDataString());
    }

    @Test
    public void pendingLaunderingRunsOnStart() {
        // With laundering pending, opening the page registers the device. The saved date becomes
        // non-empty when that is done, the saved device token equals the Firebase token, and the
        // server holds a device record under it.
        Constant.launderingFlag = true;
        open();
        String token = FirebaseInstanceId.getInstance().getToken();
        Host.waitFor(() -> !prefs.loadDate().isEmpty());
        assertEquals(token, prefs.loadDeviceToken());
        assertTrue(Host.<Map<String, Map<String, String>>>standIn("devices").containsKey(token));
    }

    @Test
    public void unreachablePageOfflineShowsRetryDialogAndLeavingKeepsState() {
        open();
        // The connection is removed after the first page loaded, so only the tapped page fails.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        tap("https://offline.example/page");
        Host.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(app.getString(R.string.network_error_dialog_message),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // Leaving the app: the system parcels the saved state.
        Bundle state = new Bundle();
        controller.pause().stop().saveInstanceState(state);
        // Writing the saved state to a Parcel throws if any saved value cannot be parcelled; no
        // assertion follows.
        state.writeToParcel(Parcel.obtain(), 0);
    }

    @Test
    public void menuAndBackKey() {
        open();
        Toolbar toolbar = main.findViewById(R.id.mainToolbar);
        // The shadow WebView keeps its own history, so pushing the current page gives the settings
        // action a URL to store in Constant.beforeUrl.
        shadowOf(webView).pushEntryToHistory("https://news.example/index.html");
        toolbar.getMenu().performIdentifierAction(R.id.actionSetting, 0);
        Intent settings = nextScreen();
        assertEquals(SettingActivity.class.getName(), settings.getComponent().getClassName());
        assertEquals("https://news.example/index.html", Constant.beforeUrl);

        // With canGoBack true, the back key must call goBack on the WebView exactly once.
        shadowOf(webView).setCanGoBack(true);
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(1, shadowOf(webView).getGoBackInvocations());

        // After going back from the pushed article, the forward action returns the WebView to it.
        shadowOf(webView).pushEntryToHistory("https://news.example/atcl/6/");
        webView.goBack();
        toolbar.getMenu().performIdentifierAction(R.id.actionForward, 0);
        assertEquals("https://news.example/atcl/6/", webView.getUrl());

        // Reload loads the current article URL again.
        toolbar.getMenu().performIdentifierAction(R.id.actionReload, 0);
        loaded("https://news.example/atcl/6/");
    }

    @Test
    @Config(shadows = PageScripts.class)
    public void finishedPageSavesItsAttributes() {
        // The first answer maps keys v1 to v3 to attribute names and the second maps the same keys
        // to values. The customer record must therefore get plan=paid, section=economy and
        // read_at=07:30.
        PageScripts.VALUES.put("ptGTMConfig.attributeKeys", "{\"v1\":\"plan\",\"v2\":\"section\",\"v3\":\"read_at\"}");
        PageScripts.VALUES.put("ptAttributeVars", "{\"v1\":\"paid\",\"v2\":\"economy\",\"v3\":\"07:30\"}");
        open();
        shadowOf(webView).getWebViewClient().onPageFinished(webView, "https://news.example/index.html");
        // By this point the activity has asked for POST_NOTIFICATIONS.
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        // Waits until the customer record keyed by the encrypted UUID holds all three pairs.
        Host.waitFor(() -> {
            Map<String, String> customer = Host.<Map<String, Map<String, String>>>standIn("customers").get(Pusher.getEncryptedUuid());
            return customer != null && "paid".equals(customer.get("plan")) && "economy".equals(customer.get("section"))
                    && "07:30".equals(customer.get("read_at"));
        });
    }
}
