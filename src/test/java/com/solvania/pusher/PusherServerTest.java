/*
 * Robolectric tests that drive the Pusher SDK end to end and read the outcome both from the server
 * state exposed by Host.standIn and from the local provider and DAOs. Asynchronous calls are
 * awaited with Host.waitFor, either on server state, on emptied DAO tables, or on an
 * AtomicReference that the callbacks fill. The helpers registration, saving and attributes store a
 * result or a PusherException in that reference, so a failure also ends the wait and then fails
 * the cast or comparison. Worker classes are also run directly with inline executors to check
 * retry behaviour.
 */
package com.solvania.pusher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.google.firebase.iid.FirebaseInstanceId;
import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.WorkerFactory;
import androidx.work.WorkerParameters;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import com.solvania.pusher.api.PusherApiClient;
import com.solvania.pusher.data.Beacon;
import com.solvania.pusher.data.BeaconDao;
import com.solvania.pusher.data.NotificationOpening;
import com.solvania.pusher.data.NotificationOpeningDao;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import jp.co.sollevan.nb.online.android.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The push SDK's calls against the stand-in push-tracking server.
 */
@RunWith(RobolectricTestRunner.class)
public class PusherServerTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The server keys customers by the encrypted uuid, so this is null until the SDK has
     * registered this device.
     */
    private Map<String, String> customer() {
        return Host.<Map<String, Map<String, String>>>standIn("customers").get(Pusher.getEncryptedUuid());
    }

    private String storedRegistrationId() {
        // Reads the device_token that UserDao stored, through the same provider authority and
        // users table, taking the first row.
        try (Cursor cursor = app.getContentResolver().query(
                Uri.parse("content://jp.co.sollevan.nb.online.android.pusher/t_users"), new String[]{"device_token"}, null, null, null)) {
            cursor.moveToFirst();
            return cursor.getString(0);
        }
    }

    /**
     * Returns once both the server record and the local table hold the current FCM token, which is
     * how the tests know the registration begun at start-up has finished.
     */
    private void awaitStartRegistration() {
        String token = FirebaseInstanceId.getInstance().getToken();
        Host.waitFor(() -> customer() != null && token.equals(customer().get("device_token"))
                && token.equals(storedRegistrationId()));
    }

    @Test
    public void tokenRegistrationRunsAtStartAndOnRefresh() throws Exception {
        // The stale token is registered first so that the second wait can only pass if
        // onTokenRefresh registers the current token again.
        awaitStartRegistration();
        Pusher.registerRegistrationId("stale-token");
        Robolectric.setupService(PusherTokenListenerService.class).onTokenRefresh();
        awaitStartRegistration();
    }

    @Test
    public void beaconsAndOpeningsAreSentByTheirWorkers() {
        List<String> beacons = Host.standIn("beacons");
        List<String> openings = Host.standIn("openings");
        // The count is taken before tracking so the assertion below checks that exactly one beacon
        // was added.
        int sentBeacons = beacons.size();
        Bundle push = new Bundle();
        push.putString(Pusher.GCM_JSON_KEY_PUSH_ID, "101");
        Pusher.trackNotificationOpeningWithStorePushId(push);
        Pusher.trackDetailBeacon();
        // Empty DAO tables mean the workers have sent and deleted both rows.
        Host.waitFor(() -> new BeaconDao(app).count() == 0 && new NotificationOpeningDao(app).count() == 0);
        assertEquals(sentBeacons + 1, beacons.size());
        // The beacon carries the push id stored by the opening call as the string "101", while the
        // opening itself sends it as the number 101.
        assertTrue(beacons.get(beacons.size() - 1).contains("\"push_id\":\"101\""));
        assertTrue(openings.get(openings.size() - 1).contains("\"push_id\":101"));
    }

    /**
     * Polls until a callback has set the reference; the value may be a result or a
     * PusherException.
     */
    private static <T> T await(AtomicReference<T> result) {
        Host.waitFor(() -> result.get() != null);
        return result.get();
    }

    private static SaveRegistrationIdCallback registration(AtomicReference<Object> result) {
        return new SaveRegistrationIdCallback() {
            @Override
            public void onSuccess(boolean success) {
                result.set(success);
            }

            @Override
            public void onFailure(PusherException e) {
                result.set(e);
            }
        };
    }

    @Test
    public void registrationIdIsSentAndStored() throws Exception {
        awaitStartRegistration();
        // registerRegistrationId is checked right after it returns, with no waiting, so it must
        // finish synchronously.
        Pusher.registerRegistrationId("sync-token");
        assertEquals("sync-token", customer().get("device_token"));
        assertEquals("sync-token", storedRegistrationId());

        AtomicReference<Object> registered = new AtomicReference<>();
        HashMap<String, Object> attributes = new HashMap<>();
        attributes.put("plan", "free");
        Pusher.registerRegistrationIdInBackground("background-token", attributes, registration(registered));
        assertEquals(true, await(registered));
        assertEquals("background-token", customer().get("device_token"));
        assertEquals("free", customer().get("plan"));
        assertEquals("background-token", storedRegistrationId());

        AtomicReference<Object> unregistered = new AtomicReference<>();
        Pusher.unregisterRegistrationIdInBackground(registration(unregistered));
        assertEquals(true, await(unregistered));
        // Unregistering leaves an empty token, not a missing one, both on the server and in the
        // local table.
        assertEquals("", customer().get("device_token"));
        assertEquals("", storedRegistrationId());
    }

    private static SaveAttributesCallback saving(AtomicReference<Object> result) {
        return new SaveAttributesCallback() {
            @Override
            public void onSuccess(Map<String, Object> attributes) {
                result.set(attributes);
            }

            @Override
            public void onFailure(PusherException e) {
                result.set(e);
            }
        };
    }

    private static Object attributes() {
        AtomicReference<Object> result = new AtomicReference<>();
        Pusher.getAttributes(new GetAttributesCallback() {
            @Override
            public void onSuccess(Map<String, Object> attrs) {
                result.set(attrs);
            }

            @Override
            public void onFailure(PusherException e) {
                result.set(e);
            }
        });
        return await(result);
    }

    @Test
    public void attributesAreSavedReadAndOptedOut() {
        AtomicInteger requests = new AtomicInteger();
        // The wrapping executor counts submissions; saving and then reading attributes must cost
        // exactly 2 tasks, one per call.
        Pusher.setRequestExecutorService(new ThreadPoolExecutor(1, 1, 0, TimeUnit.SECONDS, new LinkedBlockingQueue<>()) {
            @Override
            public void execute(Runnable command) {
                requests.incrementAndGet();
                super.execute(command);
            }
        });
        Map<String, Object> attrs = new HashMap<>();
        attrs.put("plan", "paid");
        assertEquals("paid", ((Map<?, ?>) await(atomicSave(attrs))).get("plan"));
        assertEquals("paid", ((Map<?, ?>) attributes()).get("plan"));
        assertEquals(2, requests.get());

        // The same map is saved again with the opt-out key added, and the read-back must return
        // that key's value.
        attrs.put(":opt_out_at", "1");
        await(atomicSave(attrs));
        assertEquals("1", ((Map<?, ?>) attributes()).get(":opt_out_at"));
    }

    /**
     * Returns before the save finishes; callers pass the reference to await.
     */
    private static AtomicReference<Object> atomicSave(Map<String, Object> attrs) {
        AtomicReference<Object> result = new AtomicReference<>();
        Pusher.saveAttributes(attrs, saving(result));
        return result;
    }

    @Test
    public void wrongApiKeyIsRefusedAndItsBeaconsDropped() {
        // Re-initializes the SDK with another API key; the next two calls are expected to be
        // refused with status 401.
        Pusher.initialize(app, "nbonline", "0000000000000000");
        Map<String, Object> attrs = new HashMap<>();
        attrs.put("plan", "paid");
        assertEquals(401, ((PusherException) await(atomicSave(attrs))).getStatusCode().getStatusCode());
        assertEquals(401, ((PusherException) attributes()).getStatusCode().getStatusCode());

        // The unique registration work started by that initialization must end FAILED rather than
        // keep retrying.
        Host.waitFor(() -> workState() == WorkInfo.State.FAILED);

        List<String> beacons = Host.standIn("beacons");
        int sent = beacons.size();
        Pusher.trackCartBeacon();
        // The beacon leaves the local table, yet the server list does not grow, so a refused
        // beacon is dropped rather than kept.
        Host.waitFor(() -> new BeaconDao(app).count() == 0);
        assertEquals(sent, beacons.size());
    }

    @Test
    public void openingOfAnUnknownPushIsDropped() {
        List<String> openings = Host.standIn("openings");
        int sent = openings.size();
        Bundle push = new Bundle();
        // Push id 999 is one the server does not know, so the opening is deleted locally without
        // being recorded.
        push.putString(Pusher.GCM_JSON_KEY_PUSH_ID, "999");
        Pusher.trackNotificationOpeningWithStorePushId(push);
        Host.waitFor(() -> new NotificationOpeningDao(app).count() == 0);
        assertEquals(sent, openings.size());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void notificationsAreFilteredAndPaged() {
        Map<String, Object> params = new HashMap<>();
        params.put("customer_key", "plan");
        params.put("customer_value", "paid");
        params.put("sort", "desc");
        // per is an Integer while page is a String, and "unlisted" is an extra key; the request
        // must still succeed.
        params.put("per", 2);
        params.put("page", "1");
        params.put("unlisted", "ignored");
        AtomicReference<Map<String, Object>> result = new AtomicReference<>();
        Pusher.getNotifications(params, new GetNotificationsCallback() {
            @Override
            public void onSuccess(Map<String, Object> notification) {
                result.set(notification);
            }

            @Override
            public void onFailure(PusherException e) {
                throw new AssertionError(e);
            }
        });
        Map<String, Object> page = await(result);
        assertEquals(4, page.get("total"));
        List<Map<String, Object>> notifications = (List<Map<String, Object>>) page.get("notifications");
        assertEquals(2, notifications.size());
        // With sort desc and 2 per page, the first page holds the highest matching id, "104", out
        // of 4 matches.
        assertEquals("104", notifications.get(0).get("id"));

        // A non-numeric page must throw IllegalArgumentException synchronously, before any
        // callback, so a null callback is never reached.
        params.put("page", "first");
        try {
            Pusher.getNotifications(params, null);
            throw new AssertionError("page not checked");
        } catch (IllegalArgumentException expected) {
        }
    }

    private WorkInfo.State workState() {
        try {
            // get() blocks until WorkManager answers; any failure, or no work under that name,
            // becomes an AssertionError.
            return WorkManager.getInstance(app).getWorkInfosForUniqueWork(RegisterTokenService.TAG).get().get(0).getState();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private WorkerParameters parameters() {
        // Runnable::run as both executors makes the worker run inline on the test thread, so
        // syncBeacon and syncNotificationOpening can be called and checked directly.
        return new WorkerParameters(UUID.randomUUID(), Data.EMPTY, Collections.emptyList(),
                new WorkerParameters.RuntimeExtras(), 0, 0, Runnable::run, new WorkManagerTaskExecutor(Runnable::run),
                WorkerFactory.getDefaultWorkerFactory(), null, null);
    }

    @Test
    public void unsentBeaconsAndOpeningsAreKeptForRetry() {
        BeaconDao beacons = new BeaconDao(app);
        NotificationOpeningDao openings = new NotificationOpeningDao(app);
        beacons.save(Beacon.detail("20261217120000", 1L, "101"));
        openings.save(NotificationOpening.create(101, "20261217120000", 1L));
        PusherApiClient unreachable = new PusherApiClient("https://unreachable.example/");

        PusherTrackingBeaconTask beaconTask = new PusherTrackingBeaconTask(app, parameters());
        // An unreachable server must return retry and keep the row, so nothing is lost before a
        // later attempt.
        assertEquals(ListenableWorker.Result.retry(), beaconTask.syncBeacon(unreachable, beacons));
        assertEquals(1, beacons.count());
        PusherTrackingNotificationOpeningTask openingTask = new PusherTrackingNotificationOpeningTask(app, parameters());
        assertEquals(ListenableWorker.Result.retry(), openingTask.syncNotificationOpening(unreachable, openings));
        assertEquals(1, openings.count());

        PusherApiClient client = Pusher.getDefaultClient().getApiClient();
        // The same rows then go through the SDK's configured client, succeed and are deleted,
        // leaving both tables empty.
        assertEquals(ListenableWorker.Result.success(), beaconTask.syncBeacon(client, beacons));
        assertEquals(ListenableWorker.Result.success(), openingTask.syncNotificationOpening(client, openings));
        assertEquals(0, beacons.count() + openings.count());
    }
}
