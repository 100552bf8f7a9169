package com.solvania.pusher.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.solvania.pusher.PusherEncrypter;
import com.solvania.pusher.data.PusherDatabase.PusherContract.Contract;
import com.solvania.pusher.data.PusherDatabase.PusherContract.UsersColumns;

/**
 * Reaches the user record through the ContentResolver using PusherProvider's authority, like
 * BeaconDao. The table holds one row: the uuid made at the first initialization.
 */
public class UserDao {

    private final Context context;

    public UserDao(Context context) {
        this.context = context;
    }

    private Uri getContentUri() {
        return Contract.USERS.getContentUri(PusherProvider.getAuthority(context));
    }

    /**
     * Returns null before the first storeUuid.
     */
    public String getCurrentUuid() {
        return getColumn(UsersColumns.USER_ID);
    }

    public void storeUuid(String uuid) {
        ContentValues values = new ContentValues();
        values.put(UsersColumns.USER_ID, uuid);
        values.put(UsersColumns.USER_CREATED_AT, System.currentTimeMillis());
        context.getContentResolver().insert(getContentUri(), values);
    }

    /**
     * The uuid encrypted with the API key, or null before the first storeUuid.
     */
    public String getEncryptedCurrentUuid(String apiKey) {
        String uuid = getCurrentUuid();
        return uuid == null ? null : PusherEncrypter.encrypt(uuid, apiKey);
    }

    public String getLastPushId() {
        return getColumn(UsersColumns.USER_LAST_PUSH_ID);
    }

    public void storeLastPushId(String pushId) {
        updateColumn(UsersColumns.USER_LAST_PUSH_ID, pushId);
    }

    public void storeCurrentRegistrationId(String registrationId) {
        updateColumn(UsersColumns.USER_DEVICE_TOKEN, registrationId);
    }

    private void updateColumn(String column, String value) {
        ContentValues values = new ContentValues();
        values.put(column, value);
        context.getContentResolver().update(getContentUri(), values, null, null);
    }

    // The newest row holds the current user.
    private String getColumn(String column) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(getContentUri(), new String[]{column}, null, null,
                    android.provider.BaseColumns._ID + " DESC");
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
            return null;
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }
}
