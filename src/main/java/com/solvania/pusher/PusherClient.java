/*
 * Singleton that carries out every public Pusher call. It owns the API client, the preferences and
 * the user, beacon and notification-opening stores. internalInit must run before any other
 * instance method, because it creates all of these and they stay null until then. Registration and
 * attribute calls go straight to the API client, while beacons and notification openings are first
 * saved locally and then handed to scheduled background tasks. The last opened push id is stored
 * on each tracked opening and later attached to beacons and beacon URLs.
 */
package com.solvania.pusher;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.solvania.pusher.api.PusherApiClient;
import com.solvania.pusher.data.Beacon;
import com.solvania.pusher.data.BeaconDao;
import com.solvania.pusher.data.NotificationOpening;
import com.solvania.pusher.data.NotificationOpeningDao;
import com.solvania.pusher.data.PusherDatabase;
import com.solvania.pusher.data.UserDao;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;

class PusherClient {
    private static PusherClient instance;
    private static final String BEACON_URL_QUERY_STRING_KEY_PUSH_ID = "ptp";
    private static final String BEACON_URL_QUERY_STRING_KEY_UUID = "ptu";
    private final Context context;
    private PusherApiClient apiClient;
    private PusherPrefs pusherPrefs;
    private UserDao userDao;
    private BeaconDao beaconDao;
    private NotificationOpeningDao notificationOpeningDao;

    /**
     * Double-checked lazy creation: only the context from the first call is kept, and contexts
     * passed later are ignored.
     */
    static PusherClient getInstance(Context context) {
        if (instance == null) {
            synchronized (PusherClient.class) {
                if (instance == null) {
                    instance = new PusherClient(context);
                }
            }
        }
        return instance;
    }

    private PusherClient(Context context) {
        this.context = context;
    }

    /**
     * Needs internalInit to have run first, because apiClient is created there.
     */
    void setApiExecutor(ExecutorService serviceReference) {
        apiClient.setHttpExecutor(serviceReference);
    }

    void internalInit(String serviceName, String apiKey) {
        pusherPrefs = PusherPrefs.get(context);
        // Stores the credentials first, because the common API attributes built below read them
        // back from the prefs.
        pusherPrefs.putServiceNameAndApiKey(serviceName, apiKey);

        // for logging
        PusherTree.setDebugEnabled((context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) == ApplicationInfo.FLAG_DEBUGGABLE);

        // The logging switch above replaces any earlier setLogEnabled value, so that call only
        // takes effect when made after initialize. The database is created before the DAOs that
        // use it.
        PusherDatabase.createDatabaseIfNotExist(context);
        userDao = new UserDao(context);
        beaconDao = new BeaconDao(context);
        notificationOpeningDao = new NotificationOpeningDao(context);

        // A UUID is generated only when none is stored, so the same one persists across launches
        // and repeated initialize calls.
        if (userDao.getCurrentUuid() == null) {
            String uuid = PusherHelper.generateNewUuid();
            userDao.storeUuid(uuid);
        }

        apiClient = new PusherApiClient("https://tracking.example/");
        // The common attributes are a snapshot taken now, and include the UUID encrypted with the
        // API key.
        apiClient.setCommonAttrs(getCommonApiAttrs());
        apiClient.setCommonAttrsWithoutUuid(getCommonApiAttrsWithoutUuid());

        // Scheduled only after the stores and API client have been set up.
        RegisterTokenService.scheduleTask(context);
    }

    PusherApiClient getApiClient() {
        return apiClient;
    }

    String getUuid() {
        return userDao.getCurrentUuid();
    }

    /**
     * APIキーで暗号化された、ユーザのUUIDを返します<br />
     * Encrypted UUID of client.
     *
     * @return Encrypted UUID for register push notification.
     */
    String getEncryptedUuid() {
        // The stored UUID is encrypted with the current API key, so this relies on internalInit
        // having saved that key.
        return userDao.getEncryptedCurrentUuid(pusherPrefs.getApiKey());
    }

    /**
     * 端末のプッシュ通知 Registration ID (trackingId) をサーバに登録します<br />
     * Register Registration ID to server.
     *
     * @param registrationId       登録する Registration ID<br />Push tracker's tracking id.
     * @param attrs プッシュ通知に紐づく属性<br />Attributes to be serialized along with Registration id.
     * @param callback 非同期処理の終了時に実行される<br />Will be executed after registering registration id.
     */
    void registerRegistrationIdInBackground(final String registrationId,
                                            HashMap<String, Object> attrs,
                                            final SaveRegistrationIdCallback callback) {
        // Wraps the caller's callback so the registration id is stored locally only after the
        // server accepts it. A null callback is allowed and is simply skipped.
        apiClient.createDeviceToken(registrationId, attrs, new SaveRegistrationIdCallback() {
            @Override
            public void onSuccess(boolean succeeded) {
                storeRegistrationId(registrationId);
                if (callback != null) callback.onSuccess(true);
            }

            @Override
            public void onFailure(PusherException e) {
                if (callback != null) callback.onFailure(e);
            }
        });
    }

    /**
     * Blocking variant: if createDeviceToken throws, the exception reaches the caller and nothing
     * is stored locally.
     */
    void registerRegistrationId(String registrationId) throws PusherException {
        apiClient.createDeviceToken(registrationId, null);
        storeRegistrationId(registrationId);
    }

    /**
     * クライアントのプッシュ属性リストを保存します<br />
     * Save user's push attributes for sending push notification.
     *
     * @param attrs 属性リスト<br />Attributes to save.
     * @param callback 非同期処理の終了時に実行される<br />Will be executed after the attribute saved.
     */
    void saveAttributes(Map<String, Object> attrs,
                                      SaveAttributesCallback callback) {
        apiClient.updateAttributes(attrs, callback);
    }

    /**
     * クライアントのプッシュ属性リストを取得します<br />
     * Get user's push attributes.
     *
     * @param callback 非同期処理の終了時に実行される<br />Will be executed after the attribute retrieved.
     */
    void getAttributes(GetAttributesCallback callback) {
        apiClient.getAttributes(callback);
    }

    /**
     * ビーコンを保存し、送信タスクをスケジュールします<br />
     * Store the beacon and schedule its sending.
     */
    void queueBeacon(Beacon beacon) {
        // Saving before scheduling lets the task find the beacon, and the actual send happens
        // later in the background.
        beaconDao.save(beacon);
        PusherTrackingBeaconTask.scheduleTask(context);
    }

    /**
     * 商品詳細ページの訪問ビーコンを送信します<br />
     * Tracking products'detail view beacon.
     */
    void trackDetailBeacon() {
        Calendar calendarInJp = PusherHelper.getCalendar();
        // Null when no notification opening has been tracked yet; the beacon is still queued with
        // that value.
        String pushId = userDao.getLastPushId();
        queueBeacon(Beacon.detail(PusherHelper.getDateTimeString(calendarInJp), calendarInJp.getTimeInMillis(), pushId));
    }

    /**
     * 商品のカートインピーコンを送信します<br />
     * Tracking products'cart-in beacon.
     */
    void trackCartBeacon() {
        Calendar calendarInJp = PusherHelper.getCalendar();
        String pushId = userDao.getLastPushId();
        queueBeacon(Beacon.cart(PusherHelper.getDateTimeString(calendarInJp), calendarInJp.getTimeInMillis(), pushId));
    }

    /**
     * 購入のビーコンを送信します<br />
     * Tracking products'purchase beacon.
     *
     * @param price 商品の値段<br />Price of products.
     */
    void trackPurchaseBeaconWithPrice(long price) {
        Calendar calendarInJp = PusherHelper.getCalendar();
        String pushId = userDao.getLastPushId();
        queueBeacon(Beacon.purchase(PusherHelper.getDateTimeString(calendarInJp), calendarInJp.getTimeInMillis(), pushId, price));
    }

    boolean handleNotification(Bundle payload) {
        // Returns false and shows nothing when push_id is missing or empty.
        String pushId = payload.getString(Pusher.GCM_JSON_KEY_PUSH_ID, null);
        if (!TextUtils.isEmpty(pushId)) {
            long notificationTimestamp = System.currentTimeMillis();
            // The push id hash serves as both the notification id and the PendingIntent request
            // code. A repeat of the same push therefore reuses that slot, and FLAG_UPDATE_CURRENT
            // swaps in the newer payload.
            int notificationId = pushId.hashCode();
            Intent intent = PusherNotificationActivity.createIntent(context, payload);
            PendingIntent pendingIntent = PendingIntent.getActivity(context, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            // The title value is passed for both the title and the ticker arguments.
            notifyRemoteNotification(context, pendingIntent, notificationId, payload.getString(Pusher.GCM_JSON_KEY_TITLE), payload.getString(Pusher.GCM_JSON_KEY_TITLE), payload.getString(Pusher.GCM_JSON_KEY_BODY), notificationTimestamp);

            return true;
        }

        return false;
    }

    /**
     * Uses the passed context rather than the stored one, because the dialog is shown on it. A
     * missing, null or empty url shows nothing.
     */
    void handleUrlPayload(Context context, Bundle payload) {

        if (payload.containsKey(Pusher.GCM_JSON_KEY_URL)) {
            String url = payload.getString(Pusher.GCM_JSON_KEY_URL);

            if (url != null && !url.isEmpty()) {
                new PusherWebViewDialog(context, url).show();
            }
        }
    }

    /**
     * プッシュ通知リストを取得するAPIを呼びます<br />
     * Get push notifications via API.
     */
    void getNotifications(final Map<String,Object> params, final GetNotificationsCallback callback) {
        apiClient.getNotifications(params, callback);
    }

    void queueNotificationOpeningWithStorePushId(Bundle payload) {
        // The push id is stored before queuing, even if it later fails integer parsing. A missing
        // push_id stores null.
        String pushId = payload.getString(Pusher.GCM_JSON_KEY_PUSH_ID);
        userDao.storeLastPushId(pushId);
        queueNotificationOpening(payload);
    }

    void storeRegistrationId(String registrationId) {
        userDao.storeCurrentRegistrationId(registrationId);
    }

    /**
     * paramで埋め込まれたdetailUrlStringにptpとptuを付加した新たなurlを作り、その"文字列"を返す。<br />
     * Create a new url(String) with ptp, ptu.
     * @param detailUrlString String to add the query.
     * @return new URL string
     */
    String createBeaconParamUrl(String detailUrlString) {
        // Appends ptp (the last push id, empty when there is none) and then ptu (the encrypted
        // UUID) to the existing query. Before any push has been opened, item?id=5 becomes
        // item?id=5&ptp=&ptu= followed by the encrypted UUID.
        String uuid = getEncryptedUuid();
        String pushId = userDao.getLastPushId();

        Uri detailUri = Uri.parse(detailUrlString);
        Uri.Builder builder = detailUri.buildUpon();
        builder.appendQueryParameter(BEACON_URL_QUERY_STRING_KEY_PUSH_ID, (pushId == null ? "" : pushId) );
        builder.appendQueryParameter(BEACON_URL_QUERY_STRING_KEY_UUID, uuid);

        return builder.build().toString();
    }

    private void queueNotificationOpening(Bundle payload) {
        if (payload.containsKey(Pusher.GCM_JSON_KEY_PUSH_ID)) {
            int notificationId;
            try {
                // Openings are keyed by an int, so "123" is saved as 123. A missing, non-numeric
                // or out-of-range push_id is logged and dropped without scheduling anything.
                notificationId = Integer.parseInt(payload.getString(Pusher.GCM_JSON_KEY_PUSH_ID));
            } catch (NumberFormatException e) {
                PusherTree.e(e, "push_id cannot parse from extras: %s", payload);
                return;
            }

            Calendar calendarInJp = PusherHelper.getCalendar();
            NotificationOpening notificationOpening = NotificationOpening.create(notificationId,
                    PusherHelper.getDateTimeString(calendarInJp), calendarInJp.getTimeInMillis());
            // The opening is saved first, and then the sending task is scheduled to pick it up.
            notificationOpeningDao.save(notificationOpening);
            PusherTrackingNotificationOpeningTask.scheduleTask(context);
        }
    }

    private void notifyRemoteNotification(Context context, PendingIntent pendingIntent, int notificationId, String title, String ticker, String body, long timestamp) {
        // Icon and default settings are read on each call, so changes made through
        // setNotificationSettings apply to the next notification.
        PusherNotifier notifier = new PusherNotifier(
                PusherNotificationSettings.getSmallIconResourceId(),
                PusherNotificationSettings.getLargeIconResourceId(),
                PusherNotificationSettings.getNotificationDefault());
        notifier.notify(context, pendingIntent, notificationId, title, ticker, body, timestamp);
    }

    /**
     * Sized for its four entries: service name, API key, encrypted UUID and the secret constant.
     */
    private Map<String, Object> getCommonApiAttrs() {
        Map<String, Object> attrs = new HashMap<>(4);

        attrs.put(PusherApiClient.SERVICE, pusherPrefs.getServiceName());
        attrs.put(PusherApiClient.API_KEY, pusherPrefs.getApiKey());
        attrs.put(PusherApiClient.UUID, userDao.getEncryptedCurrentUuid(pusherPrefs.getApiKey()));
        attrs.put(PusherApiClient.SECRET, PusherApiClient.SECRET_UUID);

        return attrs;
    }

    /**
     * Holds only the service name and API key, without the UUID, and is given to
     * setCommonAttrsWithoutUuid.
     */
    private Map<String, Object> getCommonApiAttrsWithoutUuid() {
        Map<String, Object> attrs = new HashMap<>(2);

        attrs.put(PusherApiClient.SERVICE, pusherPrefs.getServiceName());
        attrs.put(PusherApiClient.API_KEY, pusherPrefs.getApiKey());

        return attrs;
    }
}
