/*
 * Hosts the app's main WebView and decides, before each navigation, how the page should be shown.
 * A link click, a reload or the first start stores the target in mLoadUrl and restarts the Jsoup
 * loader. The loader's string verdict then decides the next step: load the page with session
 * cookies, try an auto login, open a login screen, show a network error dialog, or hand the URL to
 * an external browser. Auto login tries the paid service first and falls back to the free service
 * on error code 130, then stores cookies and loads mLoadUrl. After each page finishes, page
 * JavaScript variables are sent to the Pusher attributes API and notification permission is
 * requested, while static flags and URLs in Constant carry state to and from the settings and
 * login screens.
 */
package jp.co.sollevan.nb.online.android.activity;

import android.Manifest;
import android.app.LoaderManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.Loader;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.webkit.CookieManager;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.menu.ActionMenuItemView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.solvania.pusher.Pusher;
import com.solvania.pusher.PusherException;
import com.solvania.pusher.SaveAttributesCallback;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import jp.co.sollevan.nb.online.android.Constant;
import jp.co.sollevan.nb.online.android.CustomProgressDialog;
import jp.co.sollevan.nb.online.android.CustomWebView;
import jp.co.sollevan.nb.online.android.ILaunderingResult;
import jp.co.sollevan.nb.online.android.LaunderingFunction;
import jp.co.sollevan.nb.online.android.R;
import jp.co.sollevan.nb.online.android.ToolBarGenerator;
import jp.co.sollevan.nb.online.android.dialog.BaseCreateAlertDialogFragment;
import jp.co.sollevan.nb.online.android.dialog.CreateAlertDialogFragment;
import jp.co.sollevan.nb.online.android.entity.laundering.LaunderingResult;
import jp.co.sollevan.nb.online.android.entity.login.loginResult;
import jp.co.sollevan.nb.online.android.fcm.FcmLoaderCallbacks;
import jp.co.sollevan.nb.online.android.jsoup.JsoupLoader;
import jp.co.sollevan.nb.online.android.network.BaseConnectionCallback;
import jp.co.sollevan.nb.online.android.network.IApiRequests;
import jp.co.sollevan.nb.online.android.network.IConnectionCallBack;
import jp.co.sollevan.nb.online.android.network.client.LoginApiClient;
import jp.co.sollevan.nb.online.android.utility.AppVersionUtility;
import jp.co.sollevan.nb.online.android.utility.ButtonUtility;
import jp.co.sollevan.nb.online.android.utility.CookieUtility;
import jp.co.sollevan.nb.online.android.utility.DateUtility;
import jp.co.sollevan.nb.online.android.utility.PreferencesUtility;
import jp.co.sollevan.nb.online.android.utility.Utility;

import retrofit2.Call;
import retrofit2.Response;

/**
 * メインWebViewページ
 * 機能
 * 　・WebViewを配置
 * 　・ツールバーを配置(メインメニューを配置)
 *      -メインメニュー
 *              -設定
 *              -進む
 *              -再読み込み
 *  ・自動ログイン処理
 */
public class WebViewActivity extends AppCompatActivity implements ILaunderingResult{

    //WebView
    private CustomWebView mWebView;
    //メインメニュー
    private ActionMenuItemView mForwardItem;
    //読み込むページのURL
    private String mLoadUrl;
    //ログインの有無を保存
    private PreferencesUtility mPreferences;
    //日付の保存
    private String mToday;
    //Laundering処理
    private LaunderingFunction mLaundering;
    //FCM前処理
    private FcmLoaderCallbacks mFcmLoaderCallbacks;
    //アプリ終了ダイアログ
    private BaseCreateAlertDialogFragment mAppFinishDialog;
    //自動ログインプログレスダイアログ
    private CustomProgressDialog mProgressDialog;
    //通信ができなかった時のダイアログ
    private BaseCreateAlertDialogFragment mNetworkErrorDialog;
    //権限許可確認機能を使用するときの行動
    private ActivityResultLauncher<String> requestPermissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestPermission(), isGranted -> {
        // 結果は使用しない
    });

    /**
     * mPreferences must exist before webViewInitialize runs, because the start page is chosen from
     * stored member data. The WebView is only configured here and nothing is loaded; the first
     * load comes from onStart through the Jsoup loader. The listener fields passed to the toolbar
     * and dialogs are already set, since field initializers run before onCreate.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);

        //ツールバーの作成
        new ToolBarGenerator.Builder(getWindow().getDecorView().getRootView(), R.id.mainToolbar)
                //オプションメニューのリソースIDとオプションメニューが選択された際の処理を設定
                .setMenuId(R.menu.menu_main, mItemClickListener)
                .build()
                .generate();

        //Preferences書き出しクラス
        mPreferences = new PreferencesUtility(getApplicationContext());
        //通信　ラウンダリングのメソッド
        mLaundering = new LaunderingFunction(getApplicationContext(),mPreferences,this);
        //FCM通信クラス
        mFcmLoaderCallbacks = new FcmLoaderCallbacks(getApplicationContext(), this);
        //アプリ終了ダイアログ
        mAppFinishDialog = CreateAlertDialogFragment.appFinishDialog(getApplicationContext(), mAppFinishDialogListener);
        //進むボタン
        mForwardItem = findViewById(R.id.actionForward);
        //ネットワークエラーダイアログ
        mNetworkErrorDialog = CreateAlertDialogFragment.networkErrorDialog(getApplicationContext(), mDialogClickListeners);

        //初期はフォワードボタンを押せなくする
        mForwardItem.setEnabled(false);
        //アプリ終了ダイアログ外部タッチキャンセル禁止
        mAppFinishDialog.setCancelable(false);
        //ProgressDialogの作成
        mProgressDialog = new CustomProgressDialog(this);
        //WebViewの初期化
        webViewInitialize();
    }

    /**
     * Runs on every return to the screen. The Laundering loader restarts once per setting of
     * Constant.launderingFlag, because the flag is cleared here and later starts skip the block.
     * The Jsoup loader restarts only while the WebView reports no URL, so it checks and loads the
     * mLoadUrl chosen in webViewInitialize rather than reloading a page already shown.
     */
    @Override
    protected void onStart() {
        super.onStart();
        //ラウンダリング状態の確認
        if(Constant.launderingFlag){
            //ラウンダリング状態がリセットされているとき中身を実行
            Constant.launderingFlag = false;
            getLoaderManager().restartLoader(LoaderEnum.Laundering.getId(),null,mFcmLoaderCallbacks);
        }

        //URLを確認して
        if(TextUtils.isEmpty(mWebView.getUrl())){
            //URLが取得できなかった場合読み込みをする
            getLoaderManager().restartLoader(LoaderEnum.Jsoup.getId(),null,mLoaderCallbacks);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        //ヒストリーの削除
        if(Constant.historyDeleteFlag){
            // Constant.historyDeleteFlag is not reset here, so history is cleared on every resume
            // for as long as the flag stays true.
            mWebView.clearHistory();
        }
    }

    @Override
    protected void onPause() {
        // Both dialogs are closed when the screen is left, so neither is still showing when the
        // user comes back.
        super.onPause();
        //アプリ終了ダイアログ表示後一度他の画面を経由し戻ってきたときにに閉じる
        if(mAppFinishDialog.isAdded()){
            mAppFinishDialog.dismiss();
        }
        if(mNetworkErrorDialog.isAdded()){
            mNetworkErrorDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        // The WebView is destroyed before the superclass teardown, while the activity still holds
        // it.
        mWebView.destroy();
        super.onDestroy();
    }

    /**
     * ハードウェアボタンキー
     * 戻るキーでWebViewの履歴を戻り、戻れない場合はアプリ終了ダイアログを表示する
     * @param event　キーイベント
     * @return 処理した場合はtrue
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the key-down of Back is handled. Walking WebView history takes priority over
        // leaving the screen.
        if(event.getAction() == KeyEvent.ACTION_DOWN){
            if(event.getKeyCode() == KeyEvent.KEYCODE_BACK){
                if(mWebView.canGoBack()){
                    //戻れる
                    mWebView.goBack();
                }else{
                    // On this one page, with no history left, the screen closes at once. On any
                    // other page with no history, the finish dialog asks first.
                    if("https://news.example/atcl/gen/19/00062/072000017/".equals(mWebView.getUrl())){
                        finish();
                    }else{
                        mAppFinishDialog.show(getFragmentManager(),"finish");
                    }
                }
                // Returning true consumes the Back key-down, so the default back handling never
                // sees it.
                return true;
            }
        }

        return super.dispatchKeyEvent(event);
    }


    //region 初期化系のメソッド

    /**
     * WebView用の設定を行うメソッド
     */
    private void webViewInitialize() {
        //CustomWebViewの作成→セットするWebViewClent/その他の設定
        mWebView = findViewById(R.id.webView);
        // JavaScript is enabled below because updateAttributes reads page variables through
        // evaluateJavascript.
        mWebView.setWebViewClient(mWebViewClient);
        mWebView.setWebChromeClient(new WebChromeClient());
        //UserAgentの追加とアクセス権限の付与
        String webViewUserAgent = mWebView.getSettings().getUserAgentString();
        // The app token is filled with the app version and appended after a single space. The
        // server then receives the stock WebView agent followed by the app's own token.
        String personalUserAgent = String.format(getString(R.string.user_agent), AppVersionUtility.getAppVersion(getApplicationContext()));
        webViewUserAgent = webViewUserAgent + " " + personalUserAgent;
        mWebView.getSettings().setUserAgentString(webViewUserAgent);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        //httpとhttpsの混在を互換モードで許可する
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            // The compatibility mode exists only from API 21. Older devices keep their default
            // mixed-content handling.
            mWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        //開始ページの決定
        if(URLUtil.isValidUrl(Constant.pushUrl)){
            // Start-page priority is: push-notification URL, then the beforeUrl saved when another
            // screen was opened, then the member start page, then the site index. Each URL taken
            // from Constant is reset to "" so it is used only once.
            mLoadUrl = Constant.pushUrl;
            Constant.pushUrl = "";
        }else if(URLUtil.isValidUrl(Constant.beforeUrl)){
            mLoadUrl = Constant.beforeUrl;
            Constant.beforeUrl = "";
        }
        else{
            if(Constant.loginFlag) {
                // Only a logged-in member whose stored type is 1 (paid) and who has a non-empty
                // saved start page gets that page. Free members, other stored values and
                // logged-out users get the index.
                if(mPreferences.loadMemberInformation() == 1 && !mPreferences.loadStartPageURL().isEmpty()){
                    mLoadUrl = mPreferences.loadStartPageURL();
                }else{
                    mLoadUrl = "https://news.example/index.html";
                }
            }else{
                mLoadUrl = "https://news.example/index.html";
            }
        }
    }

    //endregion

    //region Laundering通信処理
    //FCMのデバイストークン取得後の処理
    @Override
    public void getDeviceToken(String token) {
        //日付が変わっているかトークンが変わっていれば以降の処理を実施
        mToday = DateFormat.getDateInstance().format(new Date());
        // The Laundering request is sent when DateUtility.dateComparison returns true for today
        // against the stored date, or when the stored token differs from the new one. The date is
        // saved only in launderingSuccess, so after a failure the stored date is unchanged and the
        // same test runs on the next token callback.
        if(DateUtility.dateComparison(mToday,mPreferences.loadDate()) || !mPreferences.loadDeviceToken().equals(token)){
            // The new token is saved before the request is sent, so it is kept even when the
            // request later fails.
            mPreferences.saveDeviceToken(token);
            mLaundering.launderingCommunication();
        }
    }

    //ラウンダリング通信の成功処理
    @Override
    public void launderingSuccess(Response<LaunderingResult> response) {
        //日付の保存
        mPreferences.saveDate(mToday);
    }

    //ラウンダリング通信の失敗処理
    @Override
    public void launderingFailure() {

    }

    //endregion

    //region 属性送信

    //ページのJavaScript変数から属性を取得しpusherライブラリに送る処理
    private String keysData;
    private String varsData;
    private String[] attributeKeys;
    private String[] attributeVars;
    private String[][] ptKeys;
    private String[][] ptVars;
    /**
     * Two asynchronous reads feed this. ptGTMConfig.attributeKeys maps variable names to attribute
     * names, and ptAttributeVars maps the same variable names to values. The second callback joins
     * the two, so it relies on the first callback having filled ptKeys before it runs. The fields
     * above carry the parsed arrays from one callback to the other.
     */
    private void updateAttributes(){

        //pusherに登録するデータマップの作成
        Map<String, Object> putDataMap = new HashMap<>();

        //ptGTMConfigを取得
        mWebView.evaluateJavascript("ptGTMConfig.attributeKeys", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                //Keyの情報から{}を取り除く
                keysData = value.replace("{","").replace("}","");

                //カンマで分けて処理
                attributeKeys = keysData.split(",", 0);
                //情報を変換するための２次元配列の作成＆組み込み
                ptKeys = new String[attributeKeys.length][2];
                // Each entry is split at its first ':' into a pair, so {"v1":"plan"} gives ptKeys
                // [["v1","plan"]]. An entry with no colon, such as an undefined variable returning
                // null, leaves [i][1] null.
                for(int i = 0; i < attributeKeys.length; i++){
                    // Quotes are stripped before the split. The limit of 2 keeps any further
                    // colons inside the second part, so "a:b:c" gives ["a","b:c"].
                    String[] keysAndVal = attributeKeys[i].replace("\"","").split(":",2);
                    for(int k = 0; k < keysAndVal.length; k++){
                        ptKeys[i][k] = keysAndVal[k];
                    }
                }
            }
        });

        //ptVarsを取得
        mWebView.evaluateJavascript("ptAttributeVars", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                //Keyの情報から{}を取り除く
                varsData = value.replace("{","").replace("}","");

                //カンマで分けて処理
                attributeVars = varsData.split(",",0);
                //情報を変換するための２次元配列の作成＆組み込み
                ptVars = new String[attributeVars.length][2];
                for(int i = 0; i < attributeVars.length; i++){
                    // Parsed the same way as the key list, giving [variable name, value] pairs.
                    String[] keysAndVal = attributeVars[i].replace("\"","").split(":",2);
                    for(int k = 0; k < keysAndVal.length; k++){
                        ptVars[i][k] = keysAndVal[k];
                    }
                }

                //keyとvalの照合
                for(int i = 0; i < ptKeys.length; i++){
                    // Each key entry is compared with each var entry by variable name. The
                    // attribute name from ptKeys becomes the map key and the value from ptVars the
                    // map value, so keys {"v1":"plan"} with vars {"v1":"gold"} give {plan=gold}. A
                    // later match for the same attribute name overwrites an earlier one. If any
                    // matched key entry has a null attribute name, the whole map is withheld
                    // rather than partly sent.
                    for(int k = 0; k < ptVars.length; k++){
                        if(ptKeys[i][0].equals(ptVars[k][0])){
                            putDataMap.put(ptKeys[i][1],ptVars[k][1]);
                        }
                    }
                }

                //送信データの最終確認
                if(!putDataMap.containsKey(null)){
                    //pusherライブラリにデータを登録
                    putAttributes(putDataMap);
                }
            }
        });
    }
    //登録された属性をライブラリに送信 登録データの確認
    private void putAttributes(Map<String, Object> dataMap){
        // The outcome is only logged. A failure logs the status code and nothing is retried until
        // the next page finishes.
        Pusher.saveAttributes(dataMap, new SaveAttributesCallback() {
            @Override
            public void onSuccess(Map<String, Object> attributes) {
                Log.d("putSuccess::", String.valueOf(attributes));
            }

            @Override
            public void onFailure(PusherException e) {
                Log.d("putFailure::", "saveAttributes failure because " + e.getStatusCode());
            }
        });
    }

    //endregion

    //region Login自動認証

    /**
     * 有料会員(1)か無料会員(2)かで対象サービスIDを切り替えて自動ログインする
     */
    private void autoLogin(int login){
        //APIから認証機能を呼び出して認証
        IApiRequests iApiRequests = LoginApiClient.getInstance().getIApiRequests();
        //UserAgent
        String personalUserAgent = String.format(getString(R.string.user_agent), AppVersionUtility.getAppVersion(getApplicationContext()));

        // login picks the target service: 1 is the paid service and 2 the free one. Callers in
        // this class pass only 1 or 2.
        String service = null;
        switch (login){
            case 1: //有料会員モード
                service = getString(R.string.pay_target_serviceId);
                break;
            case 2://無料会員モード
                service = getString(R.string.free_target_serviceId);
                break;
        }

        //認証開始
        Call<loginResult> call = iApiRequests.autoLogin(Utility.createAuthorization("",""),personalUserAgent,mPreferences.loadTokenId(),service);
        // The request runs asynchronously. Both outcomes below close the progress dialog that the
        // loader's "false" branch may have shown.
        call.enqueue(new BaseConnectionCallback<>(getApplicationContext(), new IConnectionCallBack<loginResult>() {
            @Override
            public void onBodyNotNullAction(Call<loginResult> call, Response<loginResult> response) {
                //中身の処理
                if(response.body().result.equals("0")){
                    // Result "0" means the login succeeded. The member type that worked (1 or 2)
                    // is stored, which later decides the start page and the value the Jsoup loader
                    // receives. The new cookie values go to CookieUtility before the WebView's
                    // cookies are cleared and re-added.
                    mPreferences.saveMemberInformation(login);

                    //cookieの作成
                    CookieUtility.makeCookie(response.body().cookie);

                    //NIdSerialのセット
                    CookieUtility.makeNIdSerialCookie(response.body().nidSerial);

                    //Laundering処理の再実行
                    getLoaderManager().restartLoader(LoaderEnum.Laundering.getId(),null,mFcmLoaderCallbacks);

                    if(mProgressDialog.isShowing()){
                        mProgressDialog.dismiss();
                    }

                    //ログインできた状態
                    Constant.loginFlag = true;

                    //WebViewにCookieを登録
                    mWebView.removeAllCookies();
                    mWebView.addCookie();
                    mWebView.addNIdSerialCookie();
                    // The page is loaded directly rather than through the loader, so it opens now
                    // with the new cookies.
                    mWebView.loadUrl(mLoadUrl);

                }else{
                    //ログイン確認ができなかった時実行される処理
                    //有料会員モードで失敗した際は無料会員モードでのログイン確認を行う
                    if(login == 1 && response.body().errorCode.equals("130")){
                        // Only a paid attempt failing with code 130 is retried as free. For
                        // example, a free member gets 130 on the first try, autoLogin(2) then
                        // returns "0", and 2 is stored. Any other error, or a failed free attempt,
                        // ends in the branch below.
                        autoLogin(2);
                    }else{

                        //プログレスダイアログのキャンセル
                        if(mProgressDialog.isShowing()){
                            mProgressDialog.dismiss();
                        }

                        //ログインしていた状態ができない時それぞれ処理を行う
                        if(Constant.loginFlag){
                            //ログアウトをする

                            Toast.makeText(getApplicationContext(),getString(R.string.auto_login_toast),Toast.LENGTH_SHORT).show();
                            // Logout happens only if the app believed it was logged in. The page
                            // is loaded afterward either way, without member cookies once logged
                            // out.
                            logout();
                        }
                        mWebView.loadUrl(mLoadUrl);
                    }
                }
            }

            // Transport failures land here. The error dialog is removed first so show is never
            // called on an already-added fragment. It is shown again only when the device has no
            // network; otherwise nothing is loaded.
            @Override
            public void onFailure(Throwable throwable) {

                //プログレスダイアログのキャンセル
                if(mProgressDialog.isShowing()){
                    mProgressDialog.dismiss();
                }

                if(mNetworkErrorDialog.isAdded()){
                    mNetworkErrorDialog.dismiss();
                }

                if(!Utility.netWorkCheck(getApplicationContext())){
                    // Posting defers the dialog to a later pass of the main loop instead of
                    // showing it inside the callback.
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            //ネットワークエラーダイアログ
                            mNetworkErrorDialog.show(getFragmentManager(),"network_error");
                        }
                    });
                }
            }
        }));
    }

    //endregion

    /**
     * ログアウトをする
     */
    private void logout(){
        //tokenIdの削除
        mPreferences.delTokenID();

        //cookieを全て削除
        CookieUtility.setCookie(new ArrayList<>());

        //CookieManager処理
        CookieManager cookieManager = CookieManager.getInstance();
        // From API 21 the cookie removal is asynchronous and its results are ignored. Older
        // versions use the synchronous calls below.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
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
        }else{
            // A temporary WebView is created before the legacy cookie calls and destroyed right
            // after them.
            WebView web = new WebView(this);
            cookieManager.removeExpiredCookie();
            cookieManager.removeSessionCookie();
            cookieManager.removeAllCookie();
            web.destroy();
        }

        //ログイン状態にないことを教える
        Constant.loginFlag = false;
    }


    //region パーミッション確認

    private void checkNotificationPermission() {
        //通知に関しての権限の確認
            int permissionCheck = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.POST_NOTIFICATIONS);

            // パーミッションが許可されておらず説明の表示が不要な場合
            boolean shouldShowRequestPermissionRationale = shouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS);
            // Permission is requested only when it is not granted and no rationale is due. When a
            // rationale is due, nothing happens. This runs after every finished page, and the
            // launcher ignores the result.
            if (permissionCheck != PackageManager.PERMISSION_GRANTED && !shouldShowRequestPermissionRationale) {
                // パーミッションをリクエストする
                requestPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS);
            }
    }

    //endregion

    //region ListenerAndItemClick

    /**
     * WebViewのリスナー
     */
    private WebViewClient mWebViewClient = new WebViewClient(){

        //ページローディング時の処理(urlを取得してJsoupLoaderにわたす)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Every link navigation is intercepted. The URL is stored, the loader decides what to
            // do, and returning true stops the WebView from loading the URL itself. The actual
            // load happens later through loadUrl in onLoadFinished.
            mLoadUrl = url;
            //JsoupLoaderでページを判定
            getLoaderManager().restartLoader(LoaderEnum.Jsoup.getId(), null, mLoaderCallbacks);
            // Any load already in progress is stopped so that only the loader's verdict leads to a
            // page.
            mWebView.stopLoading();

            return true;
        }

        //webview表示完了後の処理
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            //進むボタンの処理
            if(mWebView.canGoForward()){
                // The forward button state is refreshed after each page, because history can gain
                // or lose forward entries on any navigation.
                mForwardItem.setEnabled(true);
            }else{
                mForwardItem.setEnabled(false);
            }

            //画面でのデータの取得及び計測分析用処理
            updateAttributes();
            // Runs after every finished page, together with the attribute update above.
            checkNotificationPermission();
        }
    };

    /**
     * オプションメニューのリスナ- 進む　設定　更新
     */
    private Toolbar.OnMenuItemClickListener mItemClickListener = new Toolbar.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            switch (item.getItemId()) {
                //進むボタンを押したとき
                case R.id.actionForward:
                    // The forward item moves through WebView history directly and does nothing
                    // when there is no forward entry.
                    ButtonUtility.ItemClick(item);
                    if(mWebView.canGoForward()){
                        mWebView.goForward();
                    }
                    break;

                case R.id.actionSetting:
                    //設定ページへ遷移
                    Constant.beforeUrl = mLoadUrl;
                    ButtonUtility.ItemClick(item);
                    // beforeUrl is saved so that a newly created instance of this screen reopens
                    // the current page. The login state is passed under a key taken from a string
                    // resource.
                    Intent intent = new Intent(getApplicationContext(), SettingActivity.class).putExtra(getString(R.string.login),Constant.loginFlag);
                    startActivity(intent);
                    break;

                case R.id.actionReload:
                    ButtonUtility.ItemClick(item);
                    if(mWebView.getUrl() != null){
                        // The page currently shown is preferred. Only when the WebView has no URL
                        // does the start-page rule apply, and unlike webViewInitialize this rule
                        // does not check loginFlag.
                        mLoadUrl = mWebView.getUrl();
                    }else{
                        if (mPreferences.loadMemberInformation() == 1 && !mPreferences.loadStartPageURL().isEmpty()) {
                            //有料会員の時
                            mLoadUrl = mPreferences.loadStartPageURL();
                        }else{
                            //無料会員のときもしくはログインしていないとき
                            mLoadUrl = "https://news.example/index.html";
                        }
                    }

                    // A reload goes through the loader, so cookie and login checks run again
                    // instead of just refreshing the WebView.
                    getLoaderManager().restartLoader(LoaderEnum.Jsoup.getId(),null,mLoaderCallbacks);
                    break;
                default:
                    break;
            }
            // Every item, including unknown ones, is reported as handled.
            return true;
        }
    };

    //endregion

    //region dialogCallBack

    //ネットワークエラーダイアログのボタン処理(再試行/キャンセル)
    private DialogInterface.OnClickListener[] mDialogClickListeners = {
            new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    // The retry button repeats the whole login chain starting from the paid
                    // service. The second listener is the cancel button and does nothing beyond
                    // closing the dialog.
                    autoLogin(1);
                }
            },new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            }  };

    /**
     * アプリ終了ダイアログのボタンを実行
     */
    private DialogInterface.OnClickListener mAppFinishDialogListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // which is ignored, so any button bound to this listener closes the screen. Stored
            // cookies and beforeUrl are cleared so the next launch does not reopen the last page.
            CookieUtility.setCookie(new ArrayList<>());
            Constant.beforeUrl = "";
            finish();
        }
    };

    //endregion

    //region JsoupLoaderのコールバック

    private LoaderManager.LoaderCallbacks<String> mLoaderCallbacks = new LoaderManager.LoaderCallbacks<String>() {
        @Override
        public Loader<String> onCreateLoader(int id, Bundle bundle) {
            //urlはこのアクティビティのものを渡す
            JsoupLoader loader = new JsoupLoader(getApplicationContext(), mLoadUrl,mPreferences.loadMemberInformation());
            // forceLoad starts the work at once instead of waiting for the loader to be started.
            loader.forceLoad();
            return loader;
        }

        @Override
        public void onLoadFinished(Loader<String> loader, String s) {
            //結果が空の時は外部ブラウザで開く
            if(TextUtils.isEmpty(s)){
                // An empty verdict sends the URL to an external app. mLoadUrl is then reset to the
                // page still shown, so reload and settings refer to that page. Posting moves
                // startActivity out of the loader callback.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        Uri uri = Uri.parse(mLoadUrl);
                        startActivity(new Intent(Intent.ACTION_VIEW, uri));
                        mLoadUrl = mWebView.getUrl();
                    }
                });

            }else{
                //判定結果ごとの処理
                switch (s){
                    // "true": the cookies are rebuilt before loading. Verdicts other than the
                    // cases below do nothing, so the WebView stays on its current page.
                    case "true":
                        //会員限定ページへ→セッションIDのCookie作成(serialNumber付加)
                        mWebView.removeAllCookies();
                        mWebView.addCookie();
                        mWebView.addNIdSerialCookie();
                        mWebView.loadUrl(mLoadUrl);
                        break;
                    case "false":
                        //会員限定ページへ→誘導ページへ
                        //有料会員の自動ログイン処理を実施
                        if(Constant.progressFlag){
                            // The progress dialog is shown only while Constant.progressFlag is
                            // set. Clearing the flag keeps later auto logins silent until some
                            // other code sets it again.
                            mProgressDialog.show();
                            //解除されるまで表示しない
                            Constant.progressFlag = false;
                        }
                        Constant.beforeUrl = mLoadUrl;
                        // beforeUrl holds the target page, so it can be reopened if this screen is
                        // recreated while login runs.
                        autoLogin(1);
                        break;
                    case "signin":
                        //会員限定ページで阻止されたとき
                        //サインインを促す
                        Constant.beforeUrl = mWebView.getUrl();
                        startActivity(new Intent(getApplicationContext(), LoginTabActivity.class).putExtra("POSITION",1));
                        break;
                    case "login":
                        //ログインページで阻止されたとき
                        //ログインを促す
                        startActivity(new Intent(getApplicationContext(), LoginTabActivity.class).putExtra("POSITION",0));
                        break;
                    case "error":
                        //通信エラーの時
                        //空白にしないための処理
                        Constant.beforeUrl = mLoadUrl;
                        // The same dismiss-then-show order as in the auto-login failure. An online
                        // device loads the page anyway instead of showing the dialog.
                        if(mNetworkErrorDialog.isAdded()){
                            mNetworkErrorDialog.dismiss();
                        }

                        if(!Utility.netWorkCheck(getApplicationContext())){
                            new Handler().post(new Runnable() {
                                @Override
                                public void run() {
                                    //ネットワークエラーダイアログ
                                    mNetworkErrorDialog.show(getFragmentManager(),"network_error");
                                }
                            });
                        }else{
                            mWebView.loadUrl(mLoadUrl);
                        }
                        break;
                    case "inside":

                        // "inside": the page is loaded with the cookies already in place.
                        mWebView.loadUrl(mLoadUrl);

                        break;
                }
            }
        }

        @Override
        public void onLoaderReset(Loader<String> loader) {

        }
    };

    /**
     * The ids keep the two loaders apart in the shared LoaderManager, so restarting one never
     * replaces the other.
     */
    private enum LoaderEnum{
        Laundering(0),
        Jsoup(1);
        private final int id;
        LoaderEnum(int id){
            this.id = id;
        }

        public int getId() {
            return id;
        }
    }


    //endregion
}
