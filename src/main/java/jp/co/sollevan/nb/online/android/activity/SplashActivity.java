/*
 * Runs the launch screen: it clears WebView cookies, records push data from the launching intent,
 * and creates the notification channel on Android O and later. After a one-second delay it checks
 * the network. With auto-login enabled and a stored token, it calls the auto-login API as a paying
 * member (authority 1), falling back to a free member (authority 2). Success stores cookies and
 * membership and opens the start-page chooser or the web view; other results log out and open the
 * web view. The isShowDialog flag, set in onResume and cleared in onPause, keeps failure handling
 * from showing a dialog while the screen is not in front.
 */
package jp.co.sollevan.nb.online.android.activity;

import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.solvania.pusher.Pusher;

import java.util.ArrayList;
import java.util.List;

import jp.co.sollevan.nb.online.android.Constant;
import jp.co.sollevan.nb.online.android.CustomProgressDialog;
import jp.co.sollevan.nb.online.android.R;
import jp.co.sollevan.nb.online.android.channel.ChannelHelper;
import jp.co.sollevan.nb.online.android.dialog.BaseCreateAlertDialogFragment;
import jp.co.sollevan.nb.online.android.dialog.CreateAlertDialogFragment;
import jp.co.sollevan.nb.online.android.entity.login.Cookie;
import jp.co.sollevan.nb.online.android.entity.login.loginResult;
import jp.co.sollevan.nb.online.android.entity.push.Channel;
import jp.co.sollevan.nb.online.android.network.BaseConnectionCallback;
import jp.co.sollevan.nb.online.android.network.IApiRequests;
import jp.co.sollevan.nb.online.android.network.IConnectionCallBack;
import jp.co.sollevan.nb.online.android.network.client.LoginApiClient;
import jp.co.sollevan.nb.online.android.utility.AppVersionUtility;
import jp.co.sollevan.nb.online.android.utility.CookieUtility;
import jp.co.sollevan.nb.online.android.utility.PreferencesUtility;
import jp.co.sollevan.nb.online.android.utility.Utility;

import retrofit2.Call;
import retrofit2.Response;

public class SplashActivity extends AppCompatActivity {

    private PreferencesUtility mPreferences;
    /**
     * Created during construction on the main thread, so the delayed splash task also runs on the
     * UI thread and may touch dialogs and start activities.
     */
    private Handler mHandler = new Handler();
    /**
     * Posted in onResume and removed in onPause, so leaving the screen within the one-second delay
     * cancels the network check and the login attempt.
     */
    private Runnable mSplashHandler = new SplashHandler();
    private CustomProgressDialog mProgressDialog;
    /**
     * Built once in onCreate and reused both for the offline case and for a failed login call;
     * isAdded checks guard each dismiss.
     */
    private BaseCreateAlertDialogFragment mNetworkErrorDialog;
    /**
     * True only between onResume and onPause; onFailure reads it to decide whether to show the
     * error dialog and bring the splash back to the top.
     */
    private boolean isShowDialog;

    /**
     * Passed to the network error dialog factory; its single entry handles the retry button.
     */
    private DialogInterface.OnClickListener[] mDialogClickListeners = new DialogInterface.OnClickListener[]{
            //ネットワークエラーダイアログ
            new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //再試行ボタン
                mProgressDialog.show();
                // A retry always starts again as a paying member, the same as the first attempt,
                // so the error code 130 fallback to a free member can happen again.
                autoLogin(1);
                }
            }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        //Cookie削除
        CookieManager cookieManager = CookieManager.getInstance();
        // Lollipop and later clear cookies asynchronously with empty callbacks; older versions use
        // the synchronous calls, creating a WebView before them and destroying it afterwards.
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

        //クラス参照・初期化
        mPreferences = new PreferencesUtility(getApplicationContext());
        mProgressDialog = new CustomProgressDialog(this);
        // setCancelable(false) keeps back presses and outside taps from closing the dialog.
        mNetworkErrorDialog = CreateAlertDialogFragment.splashNetworkErrorDialog(getApplicationContext(), mDialogClickListeners);
        mNetworkErrorDialog.setCancelable(false);

        //Intentで受け取ったURLを保存
        saveUrl();

        //チャンネル作成
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Channel channel = new Channel(getString(R.string.channel_id),
                    getString(R.string.channel_name),
                    getString(R.string.notification_description),
                    NotificationManager.IMPORTANCE_DEFAULT);
            ChannelHelper channelHelper = new ChannelHelper(this);
            channelHelper.createChannels(channel);
        }

    }

    @Override
    protected void onResume() {
        // Each resume schedules the splash task again, so returning to the screen restarts the
        // full one-second delay and the network check.
        super.onResume();

        //1秒間スプラッシュ画像を表示
        mHandler.postDelayed(mSplashHandler, 1000);

        //フラグON
        isShowDialog = true;

    }

    @Override
    protected void onPause() {
        super.onPause();
        mHandler.removeCallbacks(mSplashHandler);
        // Dismisses the error dialog on leaving; if still offline, the task posted on the next
        // resume shows it again.
        if(mNetworkErrorDialog.isAdded()){
            mNetworkErrorDialog.dismiss();
        }

        //フラグOFF
        isShowDialog = false;
    }

    /**
     * Chooses between auto-login, plain entry to the web view, and the network error dialog.
     */
    private class SplashHandler implements Runnable {
        public void run() {
            if(Utility.netWorkCheck(getApplicationContext())){
                // Auto-login needs both the saved preference and a non-empty token; otherwise the
                // web view opens without logging in.
                if (mPreferences.loadAutoLogin() && !TextUtils.isEmpty(mPreferences.loadTokenId())) {
                    mProgressDialog.show();
                    autoLogin(1);
                } else {
                    startActivity(new Intent(getApplicationContext(), WebViewActivity.class));
                    // Constant.progressFlag is set on each path here that hands over to the web
                    // view.
                    Constant.progressFlag = true;
                    finish();
                }
            }else{
                //ネットワークエラー処理
                mNetworkErrorDialog.show(getFragmentManager(), "network_error");
                return;
            }
        }
    }

    /**
     * Runs from onCreate, so push data is read from the intent that first created this activity.
     */
    private void saveUrl(){
        Bundle extras = getIntent().getExtras();
        if(extras != null && extras.containsKey("push_id")){
            // Reports the notification opening only when the extras carry a push_id.
            Pusher.trackNotificationOpeningWithStorePushId(extras);
        }
        // Only a non-empty url extra overwrites Constant.pushUrl, so a value stored earlier stays
        // when the intent has none.
        String urlValue = getIntent().getStringExtra("url");
        if(!TextUtils.isEmpty(urlValue)){
            Constant.pushUrl = urlValue;
        }
    }

    /**
     * authority selects the member type: 1 is paying, 2 is free, and any other value sends a null
     * target service id. The same number is saved as member information on success.
     */
    private void autoLogin(int authority){

        IApiRequests iApiRequests = LoginApiClient.getInstance().getIApiRequests();
        // The user agent string is the user_agent resource formatted with the current app version.
        String userAgent = String.format(getString(R.string.user_agent),
                AppVersionUtility.getAppVersion(getApplicationContext()));
        String authorization;
        String token;
        String targetServiceId;

        switch (authority){
            case 1:
                //有料会員
                authorization = Utility.createAuthorization("", "");
                token = mPreferences.loadTokenId();
                targetServiceId = getString(R.string.pay_target_serviceId);
                break;
            case 2:
                //無料会員
                authorization = Utility.createAuthorization("", "");
                token = mPreferences.loadTokenId();
                targetServiceId = getString(R.string.free_target_serviceId);
                break;
            default:
                authorization = Utility.createAuthorization("", "");
                token = mPreferences.loadTokenId();
                targetServiceId = null;
        }

        // The request is asynchronous; the results below arrive later, possibly after onPause has
        // cleared isShowDialog.
        Call<loginResult> call = iApiRequests.autoLogin(authorization, userAgent, token, targetServiceId);
        call.enqueue(new BaseConnectionCallback<>(getApplicationContext(), new IConnectionCallBack<loginResult>() {
            @Override
            public void onBodyNotNullAction(Call<loginResult> call, Response<loginResult> response) {
                // A result of "0" is success. On any other result, a paying-member attempt whose
                // errorCode is "130" is sent again with authority 2. For example, autoLogin(1)
                // gets error 130, then autoLogin(2) succeeds and saves 2 as member information.
                if(response.body().result.equals("0")){
                    //ログインフラグ(SharedPreferences)
                    mPreferences.saveMemberInformation(authority);

                    //Cookieを設定
                    List<Cookie> cookie = response.body().cookie;
                    String nIdSerial = response.body().nidSerial;
                    CookieUtility.makeCookie(cookie);
                    // Both the returned cookie list and the nidSerial value are written as cookies
                    // before the next screen starts.
                    CookieUtility.makeNIdSerialCookie(nIdSerial);

                    //リロードフラグを立てる
                    Constant.launderingFlag = true;

                    //プログレスダイアログを閉じる
                    if(mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                    }

                    //ログインフラグ(Constant)
                    Constant.loginFlag = true;

                    //有料会員でスタートページ未設定ならスタートページ選択画面へ
                    if(authority == 1 && mPreferences.loadStartPageURL().isEmpty()){
                        // Only a paying member with no saved start page goes to the chooser. Since
                        // no "return" extra is set, StartPageActivity then opens the web view
                        // itself.
                        startActivity(new Intent(getApplicationContext(), StartPageActivity.class));
                    }else{
                        startActivity(new Intent(getApplicationContext(), WebViewActivity.class));
                    }

                    //webViewの読み込みフラグ
                    Constant.progressFlag = true;

                    // Finishing removes the splash, so back from the next screen does not return
                    // here.
                    finish();

                }else if(authority == 1 && response.body().errorCode.equals("130")) {
                    //無料会員として再ログイン
                    autoLogin(2);
                }else{

                    //プログレスダイアログを閉じる
                    if(mProgressDialog.isShowing()) {
                        // Reached on any other failed result, including error 130 on the
                        // free-member attempt.
                        mProgressDialog.dismiss();
                    }

                    Toast.makeText(getApplicationContext(), getString(R.string.auto_login_toast), Toast.LENGTH_SHORT).show();

                    // logout deletes the token, so the next launch skips auto-login and opens the
                    // web view directly.
                    logout();

                    startActivity(new Intent(getApplicationContext(), WebViewActivity.class));

                    //webViewの読み込みフラグ
                    Constant.progressFlag = true;

                    finish();
                }

            }

            // Handles request failures such as no connection.
            @Override
            public void onFailure(Throwable t) {

                //プログレスダイアログを閉じる
                if(mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }

                //ネットワークエラーダイアログを閉じる
                if(mNetworkErrorDialog.isAdded()){
                    // Dismissing first keeps the same fragment from being shown twice when a retry
                    // fails again.
                    mNetworkErrorDialog.dismiss();
                }

                // Only when the screen is in front, it shows the retry dialog and restarts
                // SplashActivity with FLAG_ACTIVITY_CLEAR_TOP, which closes any activities above
                // it in the task.
                if(isShowDialog){

                    //ネットワークエラー処理
                    mNetworkErrorDialog.show(getFragmentManager(), "network_error");

                    //上のActivityを消し、Splashに戻る
                    startActivity(new Intent(getApplicationContext(), SplashActivity.class)
                            .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                }
            }
        }));
    }

    //戻るボタンの無効化
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key never reaches the superclass, so it cannot close the splash; other keys get
        // default handling.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Undoes a login: it drops the token, empties the stored cookie list, clears WebView cookies
     * the same way as onCreate, and clears the login flag.
     */
    private void logout(){

        //SharedPreferencesからTokenIdを削除
        mPreferences.delTokenID();

        //Cookieのクリア
        CookieUtility.setCookie(new ArrayList<>());
        CookieManager cookieManager = CookieManager.getInstance();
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

        //ログインフラグをfalseに
        Constant.loginFlag = false;
    }

}
