/*
 * Runs the same ContentResolver-backed queue operations as BeaconDao, but on the open-notification
 * table. save inserts without recording the new id, findAll returns every row with its id, count
 * loads all rows and counts them, and delete removes one row by id.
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

public class NotificationOpeningDao {

    private final Context context;

    public NotificationOpeningDao(Context context) {
        this.context = context;
    }

    private static String getAuthority(Context context) {
        return PusherProvider.getAuthority(context);
    }

    private static Uri getContentUri(String authority) {
        return Contract.OPEN_NOTIFICATION_QUEUES.getContentUri(authority);
    }

    public void save(NotificationOpening opening) {
        ContentValues values = NotificationOpening.contentValues(opening);
        context.getContentResolver().insert(getContentUri(getAuthority(context)), values);
    }

    /**
     * Unsaved openings, with an id below zero, return false with a warning and no provider call.
     * True means at least one row was deleted.
     */
    public boolean delete(NotificationOpening opening) {
        if (opening.id < 0) {
            PusherTree.w("not managed value");
            return false;
        }
        Uri uri = ContentUris.withAppendedId(getContentUri(getAuthority(context)), opening.id);
        return context.getContentResolver().delete(uri, null, null) > 0;
    }

    public List<NotificationOpening> findAll() {
        ContentResolver contentResolver = context.getContentResolver();
        String authority = getAuthority(context);
        List<NotificationOpening> ret = new ArrayList<>();
        Cursor cursor = null;
        try {
            // An unfiltered, unsorted query of the whole table. The finally block closes the
            // cursor even if mapping a row throws.
            cursor = contentResolver.query(getContentUri(authority), null, null, null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    ret.add(NotificationOpening.map(cursor));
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
            cursor = context.getContentResolver().query(getContentUri(getAuthority(context)), null, null, null, null);
            // A null cursor from the resolver is treated as an empty table.
            return cursor != null ? cursor.getCount() : 0;
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }

}
