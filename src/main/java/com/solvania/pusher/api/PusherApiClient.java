/*
 * Builds and sends the HTTP calls of the push service: device token registration, attribute reads
 * and writes, beacon and notification-opening tracking, and notification listing. Each public call
 * builds its request through RequestCreator, which appends commonAttrs to the URL as query
 * parameters. The request then either runs at once on the caller's thread through request(),
 * returning the HttpResponse, or goes with a callback to enqueueRequest. enqueueRequest hands it
 * to httpExecutor and callbackExecutor. Call setCommonAttrs, and setCommonAttrsWithoutUuid for
 * notification queries by customer key, before building requests, because a null map adds no
 * parameters.
 */
package com.solvania.pusher.api;

import android.os.Handler;
import android.os.Looper;

import com.solvania.pusher.GetAttributesCallback;
import com.solvania.pusher.GetNotificationsCallback;
import com.solvania.pusher.PusherCallbackable;
import com.solvania.pusher.PusherException;
import com.solvania.pusher.PusherHelper;
import com.solvania.pusher.PusherTree;
import com.solvania.pusher.SaveAttributesCallback;
import com.solvania.pusher.SaveRegistrationIdCallback;
import com.solvania.pusher.data.Beacon;
import com.solvania.pusher.data.NotificationOpening;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PusherApiClient {

    public static final String UUID = "uuid";
    public static final String SERVICE = "service";
    public static final String SECRET = "secret";
    public static final String SECRET_UUID = "1";
    public static final String API_KEY = "api_key";
    public static final String CUSTOMER_KEY = "customer_key";
    public static final String CUSTOMER_VALUE = "customer_value";

    /**
     * getUrl appends these paths straight onto baseUrl with no separator, so baseUrl must end with
     * a slash: a base ending in "/" plus CREATE_DEVICE_TOKEN gives ".../api/v2/customers".
     */
    interface Path {
        String CREATE_DEVICE_TOKEN = "api/v2/customers";
        String UPDATE_ATTRIBUTES = "api/v2/customers/update_attributes";
        String ATTRIBUTES = "api/v2/customers/attributes";
        String TRACKING = "api/v2/customers/beacon";
        String TRACKING_ALTOGETHER = "api/v2/customers/beacons";
        String TRACKING_OPEN_NOTIFICATION = "api/v2/customers/open_notification";
        String NOTIFICATIONS = "api/v2/customers/notifications";
    }

    private static final String CUSTOMERS_DEVICE_TYPE_VALUE_ANDROID = "2";
    private static final String CUSTOMERS_DEVICE_TYPE = "device_type";
    private static final String CUSTOMERS_DEVICE_TOKEN = "device_token";

    private static final String NOTIFICATION_SENT_AFTER = "sent_after";
    private static final String NOTIFICATION_SENT_BEFORE = "sent_before";
    private static final String NOTIFICATION_PER_PAGE = "per";
    private static final String NOTIFICATION_PAGE = "page";
    private static final String NOTIFICATION_SORT = "sort";
    private static final String NOTIFICATION_NOT_DELIVERED = "not_delivered";
    /**
     * Whitelist for getNotificationsRequest: any caller parameter whose key is not listed here is
     * dropped without notice, and customer_key also switches the common attributes to the
     * uuid-less set.
     */
    private static final String[] NOTIFICATION_VALID_KEYS = new String[]{
            NOTIFICATION_SENT_AFTER, NOTIFICATION_SENT_BEFORE, NOTIFICATION_PER_PAGE, NOTIFICATION_PAGE,
            NOTIFICATION_SORT, CUSTOMER_KEY, CUSTOMER_VALUE, NOTIFICATION_NOT_DELIVERED};

    private final String baseUrl;
    /**
     * enqueueRequest reads this field each time it is called, so replacing it through
     * setHttpExecutor affects only requests enqueued afterwards. The synchronous methods never use
     * it.
     */
    private ExecutorService httpExecutor;
    /**
     * Defaults to an executor that posts each runnable to the main looper, and neither constructor
     * offers a way to choose another.
     */
    private Executor callbackExecutor;

    /**
     * Added as query parameters to every request. Each value must be non-null, because
     * RequestCreator.addParams calls toString on it.
     */
    private Map<String, Object> commonAttrs;
    /**
     * Only getNotificationsRequest uses this map, in place of commonAttrs, when the caller passes
     * customer_key.
     */
    private Map<String, Object> commonAttrsWithoutUuid;

    /**
     * Default setup is a single-thread executor whose low-priority threads are named "Pusher", so
     * enqueued requests run one at a time in submission order.
     */
    public PusherApiClient(String baseUrl) {
        this(baseUrl, Executors.newSingleThreadExecutor(PusherApiThreadFactory.INSTANCE));
    }

    public PusherApiClient(String baseUrl, ExecutorService httpExecutor) {
        this.baseUrl = baseUrl;
        this.httpExecutor = httpExecutor;
        this.callbackExecutor = getDefaultCallbackExecutor();
    }

    public void setHttpExecutor(ExecutorService httpExecutor) {
        this.httpExecutor = httpExecutor;
    }

    public void setCommonAttrs(Map<String, Object> commonAttrs) {
        this.commonAttrs = commonAttrs;
    }

    public void setCommonAttrsWithoutUuid(Map<String, Object> commonAttrsWithoutUuid) {
        this.commonAttrsWithoutUuid = commonAttrsWithoutUuid;
    }

    /**
     * Registers the customer's device token.
     */
    public void createDeviceToken(final String token, Map<String, Object> attrs, final SaveRegistrationIdCallback callback) {
        HttpPostMethod method = null;
        // Any build failure, including a null token, goes to the callback's onFailure and nothing
        // is enqueued. With a null callback the failure is only logged.
        try {
            method = createDeviceTokenRequest(token, attrs);
        } catch (PusherException e) {
            PusherTree.e(e, "json building error");
            if (callback != null) {
                callback.onFailure(e);
            }
            return;
        }

        enqueueRequest(method, callback);
    }

    /**
     * Synchronous variant that runs the request on the calling thread instead of httpExecutor.
     * Build errors propagate as PusherException instead of reaching a callback.
     */
    public HttpResponse createDeviceToken(String token, Map<String, Object> attrs) throws PusherException {
        HttpPostMethod method = createDeviceTokenRequest(token, attrs);
        return method.request();
    }

    private HttpPostMethod createDeviceTokenRequest(String token, Map<String, Object> attrs) throws PusherException {
        // Checked before building, so a missing token fails with PusherException instead of being
        // posted.
        if (token == null)
            throw new PusherException("token == null");

        try {
            // The body becomes {"device_type":"2","device_token":token}, plus an "attributes"
            // array when attrs is non-empty. For example, {"plan":"gold"} adds
            // [{"key":"plan","value":"gold"}]. commonAttrs go into the URL query, not the body.
            return RequestCreator.create(getUrl(Path.CREATE_DEVICE_TOKEN))
                    .addParams(commonAttrs)
                    .addPostData(CUSTOMERS_DEVICE_TYPE, CUSTOMERS_DEVICE_TYPE_VALUE_ANDROID)
                    .addPostData(CUSTOMERS_DEVICE_TOKEN, token)
                    .setAttributes(attrs)
                    .buildPost();
        } catch (JSONException e) {
            PusherTree.e(e, "json building error");
            throw new PusherException(e);
        }
    }

    /**
     * Handles failure like the asynchronous createDeviceToken: build errors go to onFailure and
     * the request is not enqueued.
     */
    public void updateAttributes(Map<String, Object> attrs, final SaveAttributesCallback callback) {
        HttpPostMethod method = null;
        try {
            method = updateAttributesRequest(attrs);
        } catch (PusherException e) {
            PusherTree.e(e, "json building error");
            if (callback != null) {
                callback.onFailure(e);
            }
            return;
        }

        enqueueRequest(method, callback);
    }

    private HttpPostMethod updateAttributesRequest(Map<String, Object> attrs) throws PusherException {
        // The body holds only the attributes array. With null or empty attrs it is the empty
        // object {}.
        try {
            return RequestCreator.create(getUrl(Path.UPDATE_ATTRIBUTES))
                    .addParams(commonAttrs)
                    .setAttributes(attrs)
                    .buildPost();
        } catch (JSONException e) {
            PusherTree.e(e, "json building error");
            throw new PusherException(e);
        }
    }

    /**
     * Building a GET throws no JSONException, so there is no failure branch before enqueueing.
     */
    public void getAttributes(GetAttributesCallback callback) {
        HttpGetMethod method = getAttributesRequest();
        enqueueRequest(method, callback);
    }

    private HttpGetMethod getAttributesRequest() {
        return RequestCreator.create(getUrl(Path.ATTRIBUTES)).addParams(commonAttrs).buildGet();
    }

    /**
     * Synchronous, like the other tracking posts: the caller handles the returned HttpResponse and
     * any PusherException.
     */
    public HttpResponse postBeacon(Beacon beacon) throws PusherException {
        HttpPostMethod method = postBeaconRequest(beacon);
        return method.request();
    }

    private HttpPostMethod postBeaconRequest(Beacon beacon) throws PusherException {
        try {
            // The stored beacon JSON is sent unchanged as the body, because a raw body makes
            // buildPost skip postData.
            return RequestCreator.create(getUrl(Path.TRACKING))
                    .addParams(commonAttrs)
                    .addPostRawData(beacon.content)
                    .buildPost();
        } catch (JSONException e) {
            PusherTree.e(e, "json building error");
            throw new PusherException(e);
        }
    }

    public HttpResponse postBeacons(List<Beacon> beacons) throws PusherException {
        HttpPostMethod method = postBeaconsRequest(beacons);
        return method.request();
    }

    private HttpPostMethod postBeaconsRequest(List<Beacon> beacons) throws PusherException {
        try {
            // Each beacon's content is parsed again into a JSONObject, so the batch nests objects
            // rather than strings. Malformed stored content raises JSONException, which fails the
            // whole batch as PusherException. An empty list sends an empty array.
            JSONArray jsonArray = new JSONArray();
            for (Beacon beacon : beacons) {
                jsonArray.put(new JSONObject(beacon.content));
            }
            // "attributes" is added as ordinary post data and setAttributes is not called, so
            // RequestCreator's empty attributes map cannot overwrite this array.
            return RequestCreator.create(getUrl(Path.TRACKING_ALTOGETHER))
                    .addParams(commonAttrs)
                    .addPostData("attributes", jsonArray)
                    .buildPost();
        } catch (JSONException e) {
            PusherTree.e(e, "json building error");
            throw new PusherException(e);
        }
    }

    public HttpResponse postTrackingOpenNotification(NotificationOpening opening) throws PusherException {
        HttpPostMethod method = postTrackingOpenNotificationRequest(opening);
        return method.request();
    }

    private HttpPostMethod postTrackingOpenNotificationRequest(NotificationOpening opening) throws PusherException {
        try {
            // Sends the stored opening JSON unchanged, as postBeaconRequest does for beacons.
            return RequestCreator.create(getUrl(Path.TRACKING_OPEN_NOTIFICATION))
                    .addParams(commonAttrs)
                    .addPostRawData(opening.content)
                    .buildPost();
        } catch (JSONException e) {
            PusherTree.e(e, "json building error");
            throw new PusherException(e);
        }
    }

    /**
     * @param parameters query parameters; only keys listed in NOTIFICATION_VALID_KEYS are sent
     */
    public void getNotifications(Map<String, Object> parameters, GetNotificationsCallback callback) {
        // Invalid page or per values throw IllegalArgumentException here on the caller's thread,
        // before anything is enqueued.
        HttpGetMethod method = getNotificationsRequest(parameters);
        enqueueRequest(method, callback);
    }

    private HttpGetMethod getNotificationsRequest(Map<String, Object> parameters) {
        Map<String, Object> queryParams = new HashMap<>();
        Map<String, Object> attrs = commonAttrs;
        if (parameters != null) {
            // Example: {page: "2", foo: "x", customer_key: "k"} sends page=2 and customer_key=k,
            // drops foo, and switches attrs to commonAttrsWithoutUuid. A null parameters map keeps
            // commonAttrs and sends no extra query.
            for (String key : NOTIFICATION_VALID_KEYS) {
                if (parameters.containsKey(key)) {
                    // customer_key only swaps the common set; its value is still copied into
                    // queryParams below. customer_value has no such effect.
                    if (CUSTOMER_KEY.equals(key)) {
                        attrs = commonAttrsWithoutUuid;
                    } else {
                        if (NOTIFICATION_PAGE.equals(key)) {
                            // These checks run only when the key is present; an absent page or per
                            // is simply not sent.
                            if (!PusherHelper.isIntegerOrIntegerString(parameters.get(key)))
                                throw new IllegalArgumentException("page is not valid: " + parameters.get(key));
                        }
                        if (NOTIFICATION_PER_PAGE.equals(key)) {
                            if (!PusherHelper.isIntegerOrIntegerString(parameters.get(key)))
                                throw new IllegalArgumentException("per is not valid: " + parameters.get(key));
                        }
                    }
                    queryParams.put(key, parameters.get(key));
                }
            }
        }

        // Common attributes are appended first, then the filtered parameters. A key present in
        // both appears twice in the URL, because query parameters are appended, not replaced.
        return RequestCreator.create(getUrl(Path.NOTIFICATIONS)).addParams(attrs).addParams(queryParams).buildGet();
    }

    /**
     * Reads httpExecutor and callbackExecutor at call time and passes them, with the request and
     * callback, to HttpRequestCall.
     */
    void enqueueRequest(HttpMethod method, PusherCallbackable callbackable) {
        new HttpRequestCall<>(method, callbackable, httpExecutor, callbackExecutor).enqueue();
    }

    private String getUrl(String urlPath) {
        return baseUrl + urlPath;
    }

    /**
     * Creates its Handler once on the main looper and posts every runnable there, so the tasks it
     * receives run on the main thread.
     */
    static Executor getDefaultCallbackExecutor() {
        return new Executor() {
            Handler handler = new Handler(Looper.getMainLooper());

            @Override
            public void execute(Runnable r) {
                handler.post(r);
            }
        };
    }

    /**
     * Single-constant enum, so the default constructor reuses one factory. Its threads get the
     * minimum priority.
     */
    enum PusherApiThreadFactory implements ThreadFactory {
        INSTANCE;

        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "Pusher");
            thread.setPriority(Thread.MIN_PRIORITY);
            return thread;
        }
    }
}
