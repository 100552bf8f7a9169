/*
 * Defines the SQLite schema behind the pusher content provider: a users table and two queue tables
 * that hold JSON content with a creation time. Contract lists each table with its columns, MIME
 * types, content URI and a pair of numeric codes, while onCreate builds the real tables from
 * Tables and the column interfaces. The table names derived in Contract must equal the Tables
 * strings, or content URIs will not match the created tables.
 */
package com.solvania.pusher.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.solvania.pusher.data.PusherDatabase.PusherContract.BeaconsColumns;
import com.solvania.pusher.data.PusherDatabase.PusherContract.NotificationOpeningsColumns;
import com.solvania.pusher.data.PusherDatabase.PusherContract.UsersColumns;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class PusherDatabase extends SQLiteOpenHelper {

    interface Tables {
        String USERS = "t_users";
        String BEACONS = "t_beacon_queues";
        String NOTIFICATION_OPENINGS = "t_open_notification_queues";
    }

    static class PusherContract {
        interface UsersColumns {
            String USER_ID = "uuid";
            String USER_DEVICE_TOKEN = "device_token";
            String USER_LAST_PUSH_ID = "last_push_id";
            String USER_CREATED_AT = "created_at";
        }

        interface BeaconsColumns {
            String BEACON_CONTENT = "content";
            String BEACON_CREATED_AT = "created_at";
        }

        interface NotificationOpeningsColumns {
            String NOTIFICATION_OPENING_CONTENT = "content";
            String NOTIFICATION_OPENING_CREATED_AT = "created_at";
        }

        /**
         * Each constant's table name is "t_" plus its lower-cased name. For example, BEACON_QUEUES
         * gives t_beacon_queues, which equals Tables.BEACONS, so renaming a constant also renames
         * its URI path.
         */
        static enum Contract {
            USERS(BaseColumns._ID, UsersColumns.USER_ID, UsersColumns.USER_DEVICE_TOKEN, UsersColumns.USER_LAST_PUSH_ID, UsersColumns.USER_CREATED_AT),
            BEACON_QUEUES(BaseColumns._ID, BeaconsColumns.BEACON_CONTENT, BeaconsColumns.BEACON_CREATED_AT),
            OPEN_NOTIFICATION_QUEUES(BaseColumns._ID, NotificationOpeningsColumns.NOTIFICATION_OPENING_CONTENT, NotificationOpeningsColumns.NOTIFICATION_OPENING_CREATED_AT);

            final String tableName;
            public final String mimeTypeForOne;
            public final String mimeTypeForMany;
            final int allCode;
            final int byIdCode;
            public final List<String> columns;

            Contract(String... columns) {
                tableName = "t_" + name().toLowerCase();
                mimeTypeForOne = "vnd.android.cursor.item/vnd.solvania.pusher." + tableName;
                mimeTypeForMany = "vnd.android.cursor.dir/vnd.solvania.pusher." + tableName;
                // Codes are the ordinal times 100 for the whole table and that plus 1 for a single
                // row: USERS gets 0 and 1, BEACON_QUEUES 100 and 101, OPEN_NOTIFICATION_QUEUES 200
                // and 201. Reordering the constants changes every code.
                allCode = ordinal() * 100;
                byIdCode = ordinal() * 100 + 1;
                // Wrapped read-only, so callers cannot change the column list held by the shared
                // enum constant.
                this.columns = Collections.unmodifiableList(Arrays.asList(columns));
            }

            public Uri getContentUri(String authority) {
                return Uri.parse("content://" + authority + "/" + tableName);
            }
        }

        /**
         * True only for the exact lower-case string "true". A missing parameter gives null, so the
         * result is false.
         */
        public static boolean hasCallerIsSyncAdapterParameter(Uri uri) {
            return TextUtils.equals("true", uri.getQueryParameter("caller_is_syncadapter"));
        }
    }

    static final String DATABASE_NAME = "pusher.db";
    /**
     * Passed to SQLiteOpenHelper. Raising it makes the helper call onUpgrade when it opens an
     * existing database.
     */
    static final int DB_VERSION = 1;

    public PusherDatabase(Context context) {
        super(context, DATABASE_NAME, null, DB_VERSION);
    }

    /**
     * getWritableDatabase creates the file and runs onCreate if the database does not exist yet.
     * Closing right away leaves only the file behind.
     */
    public static void createDatabaseIfNotExist(Context context) {
        PusherDatabase pusherDatabase = new PusherDatabase(context);
        pusherDatabase.getWritableDatabase();
        pusherDatabase.close();
    }

    /**
     * Removes the whole database file, so the next open runs onCreate again.
     */
    public static void deleteDatabase(Context context) {
        context.deleteDatabase(DATABASE_NAME);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // ON CONFLICT REPLACE on uuid means inserting a user with an existing uuid deletes the old
        // row and inserts a new one with a new _id.
        db.execSQL(new StringBuilder()
                .append("CREATE TABLE ").append(Tables.USERS).append(" (")
                .append(BaseColumns._ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT,")
                .append(UsersColumns.USER_ID).append(" TEXT NOT NULL,")
                .append(UsersColumns.USER_DEVICE_TOKEN).append(" TEXT,")
                .append(UsersColumns.USER_LAST_PUSH_ID).append(" TEXT,")
                .append(UsersColumns.USER_CREATED_AT).append(" INTEGER NOT NULL,")
                .append("UNIQUE (" + UsersColumns.USER_ID + ") ON CONFLICT REPLACE")
                .append(")").toString());

        // Both queue tables require content and created_at, so inserting a row with null content
        // violates the NOT NULL constraint and is rejected.
        db.execSQL(new StringBuilder()
                .append("CREATE TABLE ").append(Tables.BEACONS).append(" (")
                .append(BaseColumns._ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT,")
                .append(BeaconsColumns.BEACON_CONTENT).append(" TEXT NOT NULL,")
                .append(BeaconsColumns.BEACON_CREATED_AT).append(" INTEGER NOT NULL")
                .append(")").toString());

        db.execSQL(new StringBuilder()
                .append("CREATE TABLE ").append(Tables.NOTIFICATION_OPENINGS).append(" (")
                .append(BaseColumns._ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT,")
                .append(NotificationOpeningsColumns.NOTIFICATION_OPENING_CONTENT).append(" TEXT NOT NULL,")
                .append(NotificationOpeningsColumns.NOTIFICATION_OPENING_CREATED_AT).append(" INTEGER NOT NULL")
                .append(")").toString());
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

}
