/*
 * Represents one queued tracking event: a JSON content string, the time it was recorded and, once
 * read back from storage, its row id. The factory methods build content from a WorkType work id,
 * the date string, and an optional push id and price. map and contentValues convert between a
 * Beacon and a row of the beacon queue table.
 */
package com.solvania.pusher.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;

import com.solvania.pusher.data.PusherDatabase.PusherContract.BeaconsColumns;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class Beacon {

    /**
     * -1 marks a beacon that was not read from the database; BeaconDao.delete refuses such
     * beacons.
     */
    public long id = -1;
    public String content;
    /**
     * Taken from the workTime argument, not from the date string inside content.
     */
    public long createdAt;

    static final String BEACON_WORK_ID = "work_id";
    static final String BEACON_PUSH_ID = "push_id";
    static final String BEACON_PRICE = "price";
    static final String BEACON_DATE_YYYYMMDDhhmmss = "date";

    public static Beacon detail(String dateTime, long workTime, String pushId) {
        Map<String, Object> params = new HashMap<>();
        // A null pushId is left out of the JSON entirely instead of being written as null.
        if (pushId != null)
            params.put(BEACON_PUSH_ID, pushId);
        return create(WorkType.DETAIL, dateTime, workTime, params);
    }

    public static Beacon cart(String dateTime, long workTime, String pushId) {
        Map<String, Object> params = new HashMap<>();
        if (pushId != null)
            params.put(BEACON_PUSH_ID, pushId);
        return create(WorkType.CART, dateTime, workTime, params);
    }

    public static Beacon purchase(String dateTime, long workTime, String pushId, long price) {
        Map<String, Object> params = new HashMap<>();
        // The price is written into the JSON as a number, not as a string.
        params.put(BEACON_PRICE, price);
        if (pushId != null)
            params.put(BEACON_PUSH_ID, pushId);
        return create(WorkType.PURCHASE, dateTime, workTime, params);
    }

    /**
     * Adds work_id and date to the caller's params map, so that map is changed. Example: cart(d,
     * t, "p") gives content with push_id "p", work_id "2" and date d, and createdAt t; id stays
     * -1.
     */
    static Beacon create(WorkType workType, String dateTime, long workTime, Map<String, Object> params) {
        Beacon beacon = new Beacon();
        params.put(BEACON_WORK_ID, workType.getId());
        params.put(BEACON_DATE_YYYYMMDDhhmmss, dateTime);
        JSONObject jsonObject = new JSONObject(params);
        beacon.content = jsonObject.toString();
        beacon.createdAt = workTime;
        return beacon;
    }

    /**
     * Reads only the cursor's current row, and the caller moves the cursor. A missing column makes
     * getColumnIndexOrThrow throw IllegalArgumentException.
     */
    public static Beacon map(Cursor cursor) {
        int columnIndexId = cursor.getColumnIndexOrThrow(BaseColumns._ID);
        int columnIndexContent = cursor.getColumnIndexOrThrow(BeaconsColumns.BEACON_CONTENT);
        int columnIndexCreatedAt = cursor.getColumnIndexOrThrow(BeaconsColumns.BEACON_CREATED_AT);

        Beacon beacon = new Beacon();

        if (columnIndexId >= 0)
            beacon.id = cursor.getLong(columnIndexId);
        if (columnIndexContent >= 0)
            beacon.content = cursor.getString(columnIndexContent);
        if (columnIndexCreatedAt >= 0)
            beacon.createdAt = cursor.getLong(columnIndexCreatedAt);
        return beacon;
    }

    /**
     * Leaves out the id, so the table assigns one on insert.
     */
    public static ContentValues contentValues(Beacon beacon) {
        ContentValues values = new ContentValues();
        values.put(BeaconsColumns.BEACON_CONTENT, beacon.content);
        values.put(BeaconsColumns.BEACON_CREATED_AT, beacon.createdAt);

        return values;
    }

    public enum WorkType {
        /** 商品ページ */
        DETAIL("1"),
        /** カート */
        CART("2"),
        /** 購入 */
        PURCHASE("3");

        private final String id;

        WorkType(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }

}
