/*
 * Exposes the tables of PusherDatabase through a ContentProvider. onCreate registers two URI
 * patterns for each Contract entry: the bare table path and the table path plus a numeric id.
 * Every query, delete and update first maps the URI back to its Contract with match. For a by-id
 * URI, selection and selectionArgs then add an _id condition before the call reaches
 * SQLiteDatabase. insert uses only the table of the URI and answers with the new row's URI.
 */
package com.solvania.pusher.data;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.solvania.pusher.data.PusherDatabase.PusherContract.Contract;

/**
 * Serves PusherDatabase's tables under the content URIs of Contract: all rows, or one row by id.
 */
public class PusherProvider extends ContentProvider {

    private PusherDatabase database;
    private UriMatcher uriMatcher;

    /**
     * The authority the manifest declares for this provider.
     */
    public static String getAuthority(Context context) {
        // The authority is derived from the package name, so the manifest entry must produce the
        // same string; UserDao builds its URIs with this same call.
        return context.getPackageName() + ".pusher";
    }

    @Override
    public boolean onCreate() {
        database = new PusherDatabase(getContext());
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        String authority = getAuthority(getContext());
        // "#" in UriMatcher matches only a numeric segment, so a path like table/abc gets NO_MATCH
        // and is later rejected by match.
        for (Contract contract : Contract.values()) {
            uriMatcher.addURI(authority, contract.tableName, contract.allCode);
            uriMatcher.addURI(authority, contract.tableName + "/#", contract.byIdCode);
        }
        return true;
    }

    /**
     * Finds the Contract whose all-rows or by-id code equals the matched code; an unmatched URI
     * gives NO_MATCH, finds no entry and throws IllegalArgumentException, so every public method
     * rejects unknown URIs before touching the database.
     */
    private Contract match(Uri uri) {
        int code = uriMatcher.match(uri);
        for (Contract contract : Contract.values()) {
            if (contract.allCode == code || contract.byIdCode == code) {
                return contract;
            }
        }
        throw new IllegalArgumentException("Unknown uri: " + uri);
    }

    private boolean isById(Uri uri) {
        // A match code whose remainder modulo 100 is 1 counts as by-id, for example 101 but not
        // 100; NO_MATCH (-1) gives -1 and is never by-id, so Contract's byIdCode values must keep
        // this scheme.
        return uriMatcher.match(uri) % 100 == 1;
    }

    // A by-id uri narrows the caller's selection to that row; the id is passed as an argument.
    private String selection(Uri uri, String selection) {
        if (!isById(uri)) return selection;
        String byId = BaseColumns._ID + " = ?";
        // The caller's clause is wrapped in parentheses so an OR inside it cannot escape the id
        // condition; for example "a = ? OR b = ?" on .../table/5 becomes "(a = ? OR b = ?) AND _id
        // = ?".
        return TextUtils.isEmpty(selection) ? byId : "(" + selection + ") AND " + byId;
    }

    private String[] selectionArgs(Uri uri, String[] selectionArgs) {
        if (!isById(uri)) return selectionArgs;
        // parseId reads the last path segment; the id is appended after the caller's arguments so
        // it lines up with the _id placeholder that selection puts last, giving for the example
        // above args [x, y, "5"].
        String id = String.valueOf(ContentUris.parseId(uri));
        if (selectionArgs == null) return new String[]{id};
        String[] args = new String[selectionArgs.length + 1];
        System.arraycopy(selectionArgs, 0, args, 0, selectionArgs.length);
        args[selectionArgs.length] = id;
        return args;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Contract contract = match(uri);
        SQLiteDatabase db = database.getReadableDatabase();
        return db.query(contract.tableName, projection, selection(uri, selection), selectionArgs(uri, selectionArgs),
                null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        Contract contract = match(uri);
        return isById(uri) ? contract.mimeTypeForOne : contract.mimeTypeForMany;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Contract contract = match(uri);
        long id = database.getWritableDatabase().insert(contract.tableName, null, values);
        // SQLiteDatabase.insert returns -1 when the row could not be inserted, which this maps to
        // a null URI.
        return id < 0 ? null : ContentUris.withAppendedId(contract.getContentUri(getAuthority(getContext())), id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        Contract contract = match(uri);
        return database.getWritableDatabase().delete(contract.tableName, selection(uri, selection),
                selectionArgs(uri, selectionArgs));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        Contract contract = match(uri);
        return database.getWritableDatabase().update(contract.tableName, values, selection(uri, selection),
                selectionArgs(uri, selectionArgs));
    }
}
