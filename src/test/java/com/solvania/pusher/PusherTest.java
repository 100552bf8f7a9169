/*
 * Exercises the Pusher SDK under Robolectric: the install UUID and its encrypted form, beacons and
 * notification openings queued in local tables, the content provider over those tables,
 * notification posting, the forwarding notification activity, and URL payloads shown in a web-view
 * dialog. Results are read back through the DAOs, the ContentResolver, WorkManager and Robolectric
 * shadows. The push helper builds the payload every test feeds in, which carries the push id that
 * handleNotification requires.
 */
package com.solvania.pusher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;


import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.solvania.pusher.data.Beacon;
import com.solvania.pusher.data.BeaconDao;
import com.solvania.pusher.data.NotificationOpening;
import com.solvania.pusher.data.NotificationOpeningDao;
import com.solvania.pusher.data.PusherProvider;

import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import jp.co.sollevan.nb.online.android.R;
import jp.co.sollevan.nb.online.android.activity.SplashActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PusherTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Builds the extras of a push: only the id varies, while title and body are fixed strings.
     */
    private static Bundle push(String pushId) {
        Bundle bundle = new Bundle();
        bundle.putString(Pusher.GCM_JSON_KEY_PUSH_ID, pushId);
        bundle.putString(Pusher.GCM_JSON_KEY_TITLE, "title");
        bundle.putString(Pusher.GCM_JSON_KEY_BODY, "body");
        return bundle;
    }

    @Test
    public void initializeKeepsOneUuidAndSchedulesTokenRegistration() throws Exception {
        // The UUID already exists before this test calls onCreate, so the app created it at
        // startup; a second onCreate must keep that same value.
        String uuid = Pusher.getUuid();
        assertNotNull(uuid);
        app.onCreate();
        assertEquals(uuid, Pusher.getUuid());

        String key = app.getString(R.string.pusher_api_key);
        // Decrypts with AES/CBC/PKCS5Padding, using the bytes of the pusher_api_key string as both
        // key and IV. The URL-safe Base64 decode has to match how getEncryptedUuid encodes, or
        // doFinal fails or yields other bytes.
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(), "AES"), new IvParameterSpec(key.getBytes()));
        byte[] encrypted = Base64.decode(Pusher.getEncryptedUuid(), Base64.URL_SAFE);
        assertEquals(uuid, new String(cipher.doFinal(encrypted)));

        // Token registration is unique work under RegisterTokenService.TAG; after startup plus the
        // extra onCreate exactly one WorkInfo is expected under that name.
        List<WorkInfo> work = WorkManager.getInstance(app).getWorkInfosForUniqueWork(RegisterTokenService.TAG).get();
        assertEquals(1, work.size());
    }

    @Test
    public void beaconsAreQueuedWithWorkIdDateAndPushId() throws Exception {
        // The opening stores push id 42, which each later beacon carries. The opening goes to the
        // openings table, not the beacon queue, so only three beacons are expected.
        Pusher.trackNotificationOpeningWithStorePushId(push("42"));
        Pusher.trackDetailBeacon();
        Pusher.trackCartBeacon();
        Pusher.trackPurchaseBeaconWithPrice(1200);

        List<Beacon> beacons = new BeaconDao(app).findAll();
        assertEquals(3, beacons.size());
        // Beacons come back in insertion order: detail has work_id 1, cart 2 and purchase 3.
        String[] workIds = {"1", "2", "3"};
        for (int i = 0; i < 3; i++) {
            JSONObject content = new JSONObject(beacons.get(i).content);
            assertEquals(workIds[i], content.getString("work_id"));
            assertEquals("42", content.getString("push_id"));
            // The date field must be exactly fourteen digits.
            assertTrue(content.getString("date").matches("\\d{14}"));
        }
        // Only the third beacon, the purchase, carries a price, and it is stored as a number.
        assertEquals(1200, new JSONObject(beacons.get(2).content).getLong("price"));
    }

    @Test
    public void openingKeepsPushIdAndQueuesOnlyNumericIds() throws Exception {
        // Both openings are reported, but only "7" parses as a number, so one row is queued and
        // its push_id is stored as the integer 7.
        Pusher.trackNotificationOpeningWithStorePushId(push("7"));
        Pusher.trackNotificationOpeningWithStorePushId(push("not-a-number"));

        List<NotificationOpening> openings = new NotificationOpeningDao(app).findAll();
        assertEquals(1, openings.size());
        assertEquals(7, new JSONObject(openings.get(0).content).getInt("push_id"));

        // The latest opening, 8, becomes the push id that trackBeaconURLStringWithURLString
        // appends as ptp. The ptu parameter carries the encrypted UUID, and the URL's own a=b
        // parameter is kept.
        Pusher.trackNotificationOpeningWithStorePushId(push("8"));
        Uri url = Uri.parse(Pusher.trackBeaconURLStringWithURLString("https://news.example/atcl/1?a=b"));
        assertEquals("8", url.getQueryParameter("ptp"));
        assertEquals(Pusher.getEncryptedUuid(), url.getQueryParameter("ptu"));
        assertEquals("b", url.getQueryParameter("a"));
    }

    @Test
    public void providerServesTablesAndRowsById() {
        ContentResolver resolver = app.getContentResolver();
        // getAuthority supplies the authority, and the single path segment names the table.
        Uri beacons = Uri.parse("content://" + PusherProvider.getAuthority(app) + "/t_beacon_queues");
        // A table URI reports the dir MIME type, while a URI returned by insert addresses one row
        // and reports the item type.
        assertEquals("vnd.android.cursor.dir/vnd.solvania.pusher.t_beacon_queues", resolver.getType(beacons));
        ContentValues values = new ContentValues();
        values.put("content", "{}");
        values.put("created_at", 1L);
        Uri first = resolver.insert(beacons, values);
        Uri second = resolver.insert(beacons, values);
        assertEquals("vnd.android.cursor.item/vnd.solvania.pusher.t_beacon_queues", resolver.getType(first));

        values.put("content", "{\"changed\":true}");
        // Update and delete through a row URI each touch just that row, leaving the second row
        // with the changed content as the only one left.
        assertEquals(1, resolver.update(second, values, null, null));
        assertEquals(1, resolver.delete(first, null, null));
        try (Cursor rows = resolver.query(beacons, null, null, null, null)) {
            assertEquals(1, rows.getCount());
            rows.moveToFirst();
            assertEquals("{\"changed\":true}", rows.getString(rows.getColumnIndexOrThrow("content")));
        }
        // A table the provider does not know must throw IllegalArgumentException; reaching the
        // next line means the query was served.
        try {
            resolver.query(Uri.parse("content://" + PusherProvider.getAuthority(app) + "/t_unknown"), null, null, null, null);
            throw new AssertionError("unknown table served");
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void handleNotificationPostsOnlyWithPushId() {
        // Sets the notification icons and SplashActivity as the activity a posted notification
        // opens.
        Pusher.setNotificationSettings(R.mipmap.ic_notification, R.mipmap.ic_launcher, 0, SplashActivity.class);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        // An empty bundle has no push id, so handleNotification returns false and posts nothing;
        // the push payload returns true and posts one notification.
        assertFalse(Pusher.handleNotification(new Bundle()));
        assertEquals(0, shadowOf(manager).size());
        assertTrue(Pusher.handleNotification(push("9")));
        assertEquals(1, shadowOf(manager).size());
    }

    @Test
    public void notificationActivityReportsOpeningAndForwards() {
        Pusher.setNotificationSettings(R.mipmap.ic_notification, R.mipmap.ic_launcher, 0, SplashActivity.class);
        // setup runs the activity through create, start and resume. In that time it records one
        // opening, starts SplashActivity with the push id still in the extras, and finishes
        // itself.
        Intent intent = PusherNotificationActivity.createIntent(app, push("11"));
        PusherNotificationActivity activity = Robolectric.buildActivity(PusherNotificationActivity.class, intent).setup().get();

        assertEquals(1, new NotificationOpeningDao(app).count());
        Intent forwarded = shadowOf(app).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), forwarded.getComponent().getClassName());
        assertEquals("11", forwarded.getStringExtra(Pusher.GCM_JSON_KEY_PUSH_ID));
        assertTrue(activity.isFinishing());
    }

    /**
     * Depth-first search of a view tree for the first WebView, returning null when there is none.
     * This finds the dialog's WebView without relying on layout ids.
     */
    private static WebView webViewIn(View view) {
        if (view instanceof WebView) return (WebView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = webViewIn(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void urlPayloadOpensInWebViewDialog() {
        // checkPlayServices must report true for this activity before the payload is handled.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertTrue(Pusher.checkPlayServices(activity));
        Bundle payload = push("13");
        payload.putString(Pusher.GCM_JSON_KEY_URL, "https://news.example/atcl/13/");
        // A payload with a URL is shown in a PusherWebViewDialog whose WebView loads that exact
        // URL.
        Pusher.handleUrlPayload(activity, payload);

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof PusherWebViewDialog);
        assertTrue(dialog.isShowing());
        assertEquals("https://news.example/atcl/13/",
                shadowOf(webViewIn(dialog.getWindow().getDecorView())).getLastLoadedUrl());
    }
}
