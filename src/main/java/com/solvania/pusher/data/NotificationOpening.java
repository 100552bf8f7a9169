/*
 * Represents one queued record that a notification was opened: JSON with the push id and date, the
 * time it was recorded, and a row id once loaded. create builds a new, unsaved instance. map and
 * contentValues convert to and from a row of the open-notification queue table.
 */
package com.solvania.pusher.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;

import com.solvania.pusher.data.PusherDatabase.PusherContract.NotificationOpeningsColumns;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class NotificationOpening {

    /**
     * Stays -1 until read from the database; NotificationOpeningDao.delete rejects that value.
     */
    public long id = -1;
    public String content;
    public long createdAt;


    static final String PUSH_ID = "push_id";
    static final String DATE = "date";

    /**
     * Example: create(7, d, t) gives content with push_id 7 as a number and date d, createdAt t,
     * and id -1. The date string and workTime are independent of each other.
     */
    public static NotificationOpening create(int pushId, String date, long workTime) {
        Map<String, Object> params = new HashMap<>(2);
        params.put(PUSH_ID, pushId);
        params.put(DATE, date);
        JSONObject jsonObject = new JSONObject(params);

        NotificationOpening opening = new NotificationOpening();
        opening.content = jsonObject.toString();
        opening.createdAt = workTime;
        return opening;
    }

    /**
     * Reads only the cursor's current row, and the caller advances it. A missing column makes
     * getColumnIndexOrThrow throw.
     */
    public static NotificationOpening map(Cursor cursor) {
        int columnIndexId = cursor.getColumnIndexOrThrow(BaseColumns._ID);
        int columnIndexContent = cursor.getColumnIndexOrThrow(NotificationOpeningsColumns.NOTIFICATION_OPENING_CONTENT);
        int columnIndexCreatedAt = cursor.getColumnIndexOrThrow(NotificationOpeningsColumns.NOTIFICATION_OPENING_CREATED_AT);

        NotificationOpening opening = new NotificationOpening();
        if (columnIndexId >= 0)
            opening.id = cursor.getLong(columnIndexId);
        if (columnIndexContent >= 0)
            opening.content = cursor.getString(columnIndexContent);
        if (columnIndexCreatedAt >= 0)
            opening.createdAt = cursor.getLong(columnIndexCreatedAt);
        return opening;
    }

    /**
     * Leaves out the id, so the insert gets a new one from the table.
     */
    public static ContentValues contentValues(NotificationOpening opening) {
        ContentValues values = new ContentValues();
        values.put(NotificationOpeningsColumns.NOTIFICATION_OPENING_CONTENT, opening.content);
        values.put(NotificationOpeningsColumns.NOTIFICATION_OPENING_CREATED_AT, opening.createdAt);

        return values;
    }
}
