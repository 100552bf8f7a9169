/*
 * Settings menu screen. Each button opens one of: the system app details page, the about screen,
 * the start page, the Rhizome settings, the other notification settings, logout, or login. Which
 * buttons appear depends on Constant.loginFlag in onCreate, and autoLogin updates them again.
 * autoLogin runs on every resume when auto-login is saved and a token exists. It tries the paid
 * service ID first and falls back to the free one on error "130". Logout clears the token and
 * cookies, resets the flag, and restarts the app at WebViewActivity in a new task.
 */
package jp.co.sollevan.nb.online.android.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

import jp.co.sollevan.nb.online.android.Constant;
import jp.co.sollevan.nb.online.android.CustomProgressDialog;
import jp.co.sollevan.nb.online.android.R;
import jp.co.sollevan.nb.online.android.ToolBarGenerator;
import jp.co.sollevan.nb.online.android.dialog.BaseCreateAlertDialogFragment;
import jp.co.sollevan.nb.online.android.dialog.CreateAlertDialogFragment;
import jp.co.sollevan.nb.online.android.entity.login.loginResult;
import jp.co.sollevan.nb.online.android.network.BaseConnectionCallback;
import jp.co.sollevan.nb.online.android.network.IApiRequests;
import jp.co.sollevan.nb.online.android.network.IConnectionCallBack;
import jp.co.sollevan.nb.online.android.network.client.LoginApiClient;
import jp.co.sollevan.nb.online.android.utility.AppVersionUtility;
import jp.co.sollevan.nb.online.android.utility.ButtonUtility;
import jp.co.sollevan.nb.online.android.utility.CookieUtility;
import jp.co.sollevan.nb.online.android.utility.PreferencesUtility;
import jp.co.sollevan.nb.online.android.utility.Utility;

import retrofit2.Call;
import retrofit2.Response;

public class SettingActivity extends AppCompatActivity {

    /**
     * Request code for the start page. onActivityResult closes this screen when that page returns
     * RESULT_OK under this code.
     */
    private static final int REQUEST_CODE = 1;

    private PreferencesUtility mPreferences;
    private CustomProgressDialog mProgressDialog;
    private BaseCreateAlertDialogFragment mNetworkErrorDialog;


    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            // Every case except the Rhizome button runs ButtonUtility.ButtonClick first. The
            // Rhizome case goes straight to rhizomeSettingButton_event, which the error dialog's
            // retry button also calls.
            switch (view.getId()) {
                case R.id.notificationSettingButton:
                    ButtonUtility.ButtonClick(view);
                    startSettings();
                    break;
                case R.id.aboutAppButton:
                    ButtonUtility.ButtonClick(view);
                    startActivity(new Intent(getApplicationContext(), AboutAppActivity.class));
                    break;
                case R.id.startPageButton:
                    ButtonUtility.ButtonClick(view);
                    Intent inten = new Intent(getApplicationContext(), StartPageActivity.class);
                    // The start page is opened for a result, with the boolean extra "return" set
                    // to true.
                    inten.putExtra("return", true);
                    startActivityForResult(inten, REQUEST_CODE);
                    break;
                case R.id.rhizomeSettingButton:
                    rhizomeSettingButton_event();
                    break;
                case R.id.otherNotificationSettingButton:
                    ButtonUtility.ButtonClick(view);
                    otherNotificationSettingButton();
                    break;
                case R.id.logoutButton:
                    ButtonUtility.ButtonClick(view);
                    logout();
                    break;
                case R.id.settingLoginButton:
                    ButtonUtility.ButtonClick(view);
                    // The login screen is opened with POSITION 0 and SETTING false.
                    startActivity(new Intent(getApplicationContext(), LoginTabActivity.class).putExtra("POSITION", 0).putExtra("SETTING", false));
                    break;
            }
        }
    };

    /**
     * Any open error dialog is closed first, at once, so it can be shown again without error. When
     * offline, the retry button of the dialog calls this method again.
     */
    private void rhizomeSettingButton_event() {

        if (mNetworkErrorDialog.isAdded()) {
            mNetworkErrorDialog.dismiss();
            getFragmentManager().executePendingTransactions();
        }

        if (!Utility.netWorkCheck(getApplicationContext())) {
            mNetworkErrorDialog.show(getFragmentManager(), "network_error");
            return;
        }

        startActivity(new Intent(getApplicationContext(), RhizomeSettingActivity.class));
    }

    /**
     * The first entry retries opening the Rhizome settings. The second slot is null.
     */
    private DialogInterface.OnClickListener[] mDialogClickListeners = new DialogInterface.OnClickListener[]{
            new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    rhizomeSettingButton_event();
                }
            },
            null};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        new ToolBarGenerator.Builder(getWindow().getDecorView().getRootView(), R.id.settingToolbar)
                .setTitleText(getString(R.string.setting_screen)).build().generate();
        mPreferences = new PreferencesUtility(getApplicationContext());
        mProgressDialog = new CustomProgressDialog(this);
        findViewById(R.id.notificationSettingButton).setOnClickListener(mClickListener);
        findViewById(R.id.aboutAppButton).setOnClickListener(mClickListener);
        findViewById(R.id.startPageButton).setOnClickListener(mClickListener);
        findViewById(R.id.rhizomeSettingButton).setOnClickListener(mClickListener);
        findViewById(R.id.otherNotificationSettingButton).setOnClickListener(mClickListener);
        findViewById(R.id.logoutButton).setOnClickListener(mClickListener);
        findViewById(R.id.settingLoginButton).setOnClickListener(mClickListener);
        mNetworkErrorDialog = CreateAlertDialogFragment.networkErrorDialog(getApplicationContext(), mDialogClickListeners);
        mNetworkErrorDialog.setCancelable(false);
        ((TextView) findViewById(R.id.versionNumberText)).setText(AppVersionUtility.getAppVersion(getApplicationContext()));
        // When logged in, the Rhizome and logout buttons are shown. The start page button appears
        // only if the saved member information is 1, the value autoLogin saves for a paid login.
        if (Constant.loginFlag) {
            findViewById(R.id.rhizomeSettingButton).setVisibility(View.VISIBLE);
            findViewById(R.id.logoutButton).setVisibility(View.VISIBLE);
            if (mPreferences.loadMemberInformation() == 1) {
                findViewById(R.id.startPageButton).setVisibility(View.VISIBLE);
            }
        } else if (!getIntent().getBooleanExtra(getString(R.string.login), false)) {
            findViewById(R.id.settingLoginButton).setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Auto-login runs on every resume while the saved flag is on and a token ID exists. The
        // progress dialog it shows is closed in the callback, and it stays open through a fallback
        // retry.
        if (mPreferences.loadAutoLogin() && !TextUtils.isEmpty(mPreferences.loadTokenId())) {
            mProgressDialog.show();
            autoLogin(1);
        }
        // historyDeleteFlag is cleared on every resume, whether or not auto-login runs.
        Constant.historyDeleteFlag = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // An open error dialog is closed on leaving, as on the other screens.
        if (mNetworkErrorDialog.isAdded()) {
            mNetworkErrorDialog.dismiss();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // If the start page is closed with RESULT_OK, this screen closes as well.
        if (requestCode == REQUEST_CODE && resultCode == RESULT_OK) {
            finish();
        }
    }

    private void startSettings() {
        // Opens the system app details page for this app, using a URI of the form "package:" plus
        // the package name.
        startActivity(new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS).setData(Uri.parse("package:" + getPackageName())));
    }

    /**
     * The order is token, then the app cookie list, then the WebView cookies. After that the login
     * flag is reset and the task restarts at WebViewActivity.
     */
    private void logout() {
        mPreferences.delTokenID();
        CookieUtility.setCookie(new ArrayList<>());
        CookieManager cookieManager = CookieManager.getInstance();
        // From Lollipop on, both cookie removals run asynchronously with empty callbacks. Older
        // versions use the synchronous calls, around a WebView that is made and then destroyed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.removeSessionCookies(new ValueCallback<Boolean>() {
                @Override
                public void onReceiveValue(Boolean value) {

                }
            });
            cookieManager.removeAllCookies(new ValueCallback<Boolean>() {
                @Override
                public void onReceiveValue(Boolean value) {

                }
            });
        } else {
            WebView webView = new WebView(this);
            cookieManager.removeExpiredCookie();
            cookieManager.removeSessionCookie();
            cookieManager.removeAllCookie();
            webView.destroy();
        }
        Constant.loginFlag = false;
        // These flags start WebViewActivity in a fresh task and clear the old one.
        // finishAndRemoveTask then removes this screen's task.
        startActivity(new Intent(getApplicationContext(), WebViewActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        finishAndRemoveTask();
    }

    private void otherNotificationSettingButton() {
        startActivity(new Intent(getApplicationContext(), OtherNotificationSettingActivity.class));
    }

    /**
     * authority 1 uses the paid service ID and 2 the free one. Any other value leaves
     * targetServiceId null.
     */
    private void autoLogin(final int authority) {
        IApiRequests iApiRequests = LoginApiClient.getInstance().getIApiRequests();
        String userAgent = String.format(getString(R.string.user_agent), AppVersionUtility.getAppVersion(getApplicationContext()));
        String targetServiceId = null;
        // 1: paid member, 2: free member
        switch (authority) {
            case 1:
                targetServiceId = getString(R.string.pay_target_serviceId);
                break;
            case 2:
                targetServiceId = getString(R.string.free_target_serviceId);
                break;
        }

        iApiRequests.autoLogin(Utility.createAuthorization("", ""), userAgent, mPreferences.loadTokenId(), targetServiceId).enqueue(new BaseConnectionCallback<>(getApplicationContext(), new IConnectionCallBack<loginResult>() {
            @Override
            public void onFailure(Throwable t) {
                if (mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
                // Any open error dialog is closed first. A new one is shown only when the device
                // is offline; other failures just close the progress dialog.
                if (mNetworkErrorDialog.isAdded()) {
                    mNetworkErrorDialog.dismiss();
                }
                if (!Utility.netWorkCheck(getApplicationContext())) {
                    // The show is posted to a later pass of the main thread, after the dismiss
                    // above has been queued.
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            mNetworkErrorDialog.show(getFragmentManager(), "network_error");
                        }
                    });
                }
            }

            @Override
            public void onBodyNotNullAction(Call<loginResult> call, Response<loginResult> response) {
                // Result "0" is a login. The authority used is saved as member information, the
                // cookie and nidSerial cookies are built, the flag is set, and the Rhizome and
                // logout buttons are shown.
                if (response.body().result.equals("0")) {
                    mPreferences.saveMemberInformation(authority);
                    CookieUtility.makeCookie(response.body().cookie);
                    CookieUtility.makeNIdSerialCookie(response.body().nidSerial);
                    if (mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                    }
                    Constant.loginFlag = true;
                    findViewById(R.id.rhizomeSettingButton).setVisibility(View.VISIBLE);
                    findViewById(R.id.logoutButton).setVisibility(View.VISIBLE);
                } else {
                    // A paid attempt rejected with errorCode "130" is retried once as free. For
                    // example, autoLogin(1) gets "130" and calls autoLogin(2); if that succeeds, 2
                    // is saved. A free attempt never recurses, so there are at most two requests.
                    if (authority == 1 && response.body().errorCode.equals("130")) {
                        autoLogin(2);
                    } else {
                        if (mProgressDialog.isShowing()) {
                            mProgressDialog.dismiss();
                        }
                        // Any other rejection shows the login button.
                        findViewById(R.id.settingLoginButton).setVisibility(View.VISIBLE);
                    }
                }
            }
        }));
    }
}
