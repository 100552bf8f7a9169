/*
 * Stores, lists, counts and removes queued beacons through the app's ContentResolver, using the
 * beacon queue table under the authority PusherProvider gives for the context. Rows read by
 * findAll carry their ids, which delete needs. A Beacon passed to save keeps id -1, so it must be
 * read back through findAll before it can be deleted.
 */
package com.solvania.pusher.data;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.solvania.pusher.PusherTree;
import com.solvania.pusher.data.PusherDatabase.PusherContract.Contract;

import java.util.ArrayList;
import java.util.List;

public class BeaconDao {

    private final Context context;

    public BeaconDao(Context context) {
        this.context = context;
    }

    private static String getAuthority(Context context) {
        return PusherProvider.getAuthority(context);
    }

    private static Uri getContentUri(String authority) {
        return Contract.BEACON_QUEUES.getContentUri(authority);
    }

    public void save(Beacon beacon) {
        ContentValues values = Beacon.contentValues(beacon);
        context.getContentResolver().insert(getContentUri(getAuthority(context)), values);
    }

    /**
     * Returns false for unsaved beacons without calling the provider, and true only when at least
     * one row was removed.
     */
    public boolean delete(Beacon beacon) {
        if (beacon.id < 0) {
            PusherTree.w("beacon is not managed value");
            return false;
        }
        Uri uri = ContentUris.withAppendedId(getContentUri(getAuthority(context)), beacon.id);
        return context.getContentResolver().delete(uri, null, null) > 0;
    }

    public List<Beacon> findAll() {
        ContentResolver contentResolver = context.getContentResolver();
        String authority = getAuthority(context);
        List<Beacon> ret = new ArrayList<>();
        Cursor cursor = null;
        try {
            // No selection or sort order is passed, so every queued row comes back in whatever
            // order the provider returns. A null cursor gives an empty list.
            cursor = contentResolver.query(getContentUri(authority), null, null, null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    ret.add(Beacon.map(cursor));
                }
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return ret;
    }

    public int count() {
        Cursor cursor = null;
        try {
            // Counts by loading all rows into a cursor, and a null cursor counts as zero. The
            // finally block closes the cursor even when getCount throws.
            cursor = context.getContentResolver().query(getContentUri(getAuthority(context)), null, null, null, null);
            return cursor != null ? cursor.getCount() : 0;
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }
}
