package com.solvania.pusher;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;

/**
 * Push Tracker Manager for android client.
 */
public class Pusher {
    static PusherClient pusherClient;
    public static final String GCM_JSON_KEY_PUSH_ID = "push_id";
    public static final String GCM_JSON_KEY_TITLE = "title";
    public static final String GCM_JSON_KEY_BODY = "body";
    public static final String GCM_JSON_KEY_URL = "url";
    public static final String DEFAULT_CHANNEL_ID = "push-tracker-default";
    private static final int REQUEST_CODE_PLAY_SERVICES_RESOLUTION = 9000; // Constant for requesting correcting the device.

    static synchronized PusherClient getDefaultClient() {
        if (pusherClient == null) {
            throw new NullPointerException("pusherClient == null, Pusher is not initialized.");
        }
        return pusherClient;
    }

    /**
     * Pusherクライアントを初期化します。他の Pusher API.を使用する前に、これを最初に呼び出さなければなりません。
     * <br />
     * Initialize the Pusher client.
     * You must call this method before use any other Pusher API.
     *
     * @param context     アプリケーションコンテキスト<br />Your application context
     * @param serviceName Pusherサービスで登録した、アプリ名<br />Service name of the application
     * @param apiKey      api キー<br />API key
     */
    public static synchronized void initialize(Context context, String serviceName, String apiKey) {
        pusherClient = PusherClient.getInstance(context);
        pusherClient.internalInit(serviceName, apiKey);
    }

    /**
     * ログ出力のON/OFFを切り替えます<br />
     * Enable/Disable Pusher log
     */
    public static void setLogEnabled(boolean enabled) {
        PusherTree.setDebugEnabled(enabled);
    }

    /**
     * クライアントの UUID を返します<br />
     * Get the UUID of client
     *
     * @return UUID for register push notification.
     */
    public static String getUuid() {
        return getDefaultClient().getUuid();
    }

    /**
     * APIキーで暗号化された、ユーザのUUIDを返します<br />
     * Encrypted UUID of client.
     *
     * @return Encrypted UUID for register push notification.
     */
    public static String getEncryptedUuid() {
        return getDefaultClient().getEncryptedUuid();
    }

    /**
     * 端末のプッシュ通知 Registration ID (trackingId) をサーバに登録します<br />
     * Register Registration ID to server.
     *
     * @param registrationId プッシュ通知の Registration ID<br />Push tracker's tracking id.
     * @throws PusherException 登録に失敗した場合<br />Registration failed.
     */
    public static void registerRegistrationId(String registrationId) throws PusherException {
        getDefaultClient().registerRegistrationId(registrationId);
    }

    /**
     * 端末のプッシュ通知 Registration ID (trackingId) をサーバに登録します<br />
     * Register Registration ID to server.
     *
     * @param registrationId       登録する Registration ID<br />Push tracker's tracking id.
     * @param saveRegistrationIdCallback 非同期処理の終了時に実行される<br />Will be executed after registering registration id.
     */
    public static void registerRegistrationIdInBackground(String registrationId,
                                                          SaveRegistrationIdCallback saveRegistrationIdCallback) {
        registerRegistrationIdInBackground(registrationId, null, saveRegistrationIdCallback);
    }

    /**
     * 端末のプッシュ通知 Registration ID (trackingId) をサーバに登録します<br />
     * Register Registration ID to server.
     *
     * @param registrationId       登録する Registration ID<br />Push tracker's tracking id.
     * @param attributes プッシュ通知に紐づく属性<br />Attributes to be serialized along with Registration id.
     * @param saveRegistrationIdCallback 非同期処理の終了時に実行される<br />Will be executed after registering registration id.
     */
    public static void registerRegistrationIdInBackground(String registrationId,
                                                          HashMap<String, Object> attributes,
                                                          SaveRegistrationIdCallback saveRegistrationIdCallback) {
        getDefaultClient().registerRegistrationIdInBackground(registrationId,
                attributes,
                saveRegistrationIdCallback);
    }

    /**
     * 空の Registration ID を登録して、サーバ上の Registration ID を解除します<br />
     * Unregister Registration ID from server by registering an empty one.
     *
     * @param saveRegistrationIdCallback 非同期処理の終了時に実行される<br />Will be executed after unregistering registration id.
     */
    public static void unregisterRegistrationIdInBackground(SaveRegistrationIdCallback saveRegistrationIdCallback) {
        registerRegistrationIdInBackground("", saveRegistrationIdCallback);
    }

    /**
     * クライアントのプッシュ属性リストを保存します<br />
     * Save user's push attributes for sending push notification.
     *
     * @param attrs 属性リスト<br />Attributes to save.
     * @param callback 非同期処理の終了時に実行される<br />Will be executed after the attribute saved.
     */
    public static void saveAttributes(Map<String, Object> attrs,
                                       SaveAttributesCallback callback) {
        getDefaultClient().saveAttributes(attrs, callback);
    }

    /**
     * クライアントのプッシュ属性リストを取得します<br />
     * Get user's push attributes.
     *
     * @param callback 非同期処理の終了時に実行される<br />Will be executed after the attribute retrieved.
     */
    public static void getAttributes(GetAttributesCallback callback) {
        getDefaultClient().getAttributes(callback);
    }

    /**
     * プッシュ通知のペイロードを受け取って通知を表示します<br />
     * Handling the push payload and display a notification to you.
     *
     * @param payload ペイロード<br />Push payload.
     * @return true： プッシュ通知を正しく処理できた<br />Return true if the notification was shown.<br />
     * false： push_id が空のプッシュ通知が届いた<br />Return false if the payload has no push_id.
     */
    public static boolean handleNotification(Bundle payload) {
        return getDefaultClient().handleNotification(payload);
    }

    /**
     * ペイロードに url が含まれている場合、それを WebView ダイアログで表示します<br />
     * Show the url of the payload in a web view dialog, if any.
     *
     * @param payload   ペイロード<br />Push payload.
     */
    public static void handleUrlPayload(Context context, Bundle payload) {
        getDefaultClient().handleUrlPayload(context, payload);
    }

    /**
     * プッシュ通知が開封されたことをPusher Serverに通知します<br />
     * Send notification openings to Pusher Server.
     */
    public static void trackNotificationOpeningWithStorePushId(Bundle payload) {
        getDefaultClient().queueNotificationOpeningWithStorePushId(payload);
    }

    /**
     * paramで埋め込まれたdetailUrlStringにptpとptuを付加した新たなurlを作り、その"文字列"を返す。
     * Create a new url(String) with ptp, ptu.
     * @param detailUrlString String to add the query.
     * @return new URL string
     */
    public static String trackBeaconURLStringWithURLString(String detailUrlString) {
        return getDefaultClient().createBeaconParamUrl(detailUrlString);
    }

    /**
     * 商品詳細ページの訪問ビーコンを送信します<br />
     * Tracking products'detail view beacon.
     */
    public static void trackDetailBeacon() {
        getDefaultClient().trackDetailBeacon();
    }

    /**
     * 商品のカートインピーコンを送信します<br />
     * Tracking products'cart-in beacon.
     */
    public static void trackCartBeacon() {
        getDefaultClient().trackCartBeacon();
    }

    /**
     * 購入のビーコンを送信します<br />
     * Tracking products'purchase beacon.
     *
     * @param price 商品の値段<br />Price of products.
     */
    public static void trackPurchaseBeaconWithPrice(long price) {
        getDefaultClient().trackPurchaseBeaconWithPrice(price);
    }

    /**
     * プッシュ通知リストを取得するAPIを呼びます<br />
     * Get push notifications.
     */
    public static void getNotifications(Map<String,Object> params, GetNotificationsCallback callback) {
        getDefaultClient().getNotifications(params, callback);
    }

    /**
     * Google Play Service が使用可能かチェックする。<br />
     * Check that Google Play Service is available.
     *
     * @param activity アクティビティを指定する。<br />The activity that for showing the error dialog.
     * @return true 使用可能の場合<br />true if the service is available
     * false 使用不可能の場合<br />false if the service is not available
     */
    public static boolean checkPlayServices(Activity activity) {
        int resultCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity);
        if (resultCode != ConnectionResult.SUCCESS) {
            PusherTree.w("Google Play Service is not available. result code" + resultCode);
            if (GoogleApiAvailability.getInstance().isUserResolvableError(resultCode)) {
                PusherTree.w("Going to show error dialog...");
                GoogleApiAvailability.getInstance().getErrorDialog(activity, resultCode, REQUEST_CODE_PLAY_SERVICES_RESOLUTION).show();
            }
            return false;
        }
        return true;
    }

    /**
     * Google Play Service が使用可能かチェックする。<br />
     * Check that Google Play Service is available.<br />
     * 此メソッドは UI を表示しません。<br />
     * This method doesn't show any UI.
     *
     * @param context アプリケーションコンテキスト<br />The application context.
     * @return true 使用可能の場合<br />true if the service is available
     * false 使用不可能の場合<br />false if the service is not available
     */
    public static boolean checkPlayServicesWithoutUI(Context context) {
        int resultCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
        if (resultCode != ConnectionResult.SUCCESS) {
            PusherTree.w("Google Play Service is not available. result code" + resultCode);
            return false;
        }
        return true;
    }

    /**
     * プッシュ通知の投稿に使用される通知設定を行います。
     *
     * @param smallIconResourceId small アイコンのリソースID(e.g., R.drawable.ic_push_notification).
     * @param largeIconResourceId large アイコンのリソースID (e.g., R.drawable.ic_launcher).
     * @param notificationDefault 通知のバイブレーションと音の設定。
     * @param receiverActivityClass プッシュ通知タップ時に遷移するActivityのクラス。
     */
    public static void setNotificationSettings(int smallIconResourceId, int largeIconResourceId,
                                               int notificationDefault,
                                               Class<?> receiverActivityClass) {
        PusherNotificationSettings.configure(smallIconResourceId, largeIconResourceId,
                notificationDefault, receiverActivityClass);
    }

    /**
     * Pusher内部処理の通信ExecutorServiceの設定を行う。<br />
     * プッシュ通知のトラッキングビーコンの発行など、PusherのHTTP RequestをqueueingするExecutor Serviceを設定。
     */
    public static void setRequestExecutorService(ExecutorService requestExecutorService) {
        getDefaultClient().setApiExecutor(requestExecutorService);
    }
}
