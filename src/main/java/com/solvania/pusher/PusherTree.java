package com.solvania.pusher;

import android.util.Log;

/**
 * Pusher's logger. Everything goes to android.util.Log under one tag; debug and info output only
 * while debug is enabled.
 */
public class PusherTree {
    static final String TAG = "Pusher";

    private static volatile boolean debugEnabled = false;

    public static void setDebugEnabled(boolean enabled) {
        debugEnabled = enabled;
    }

    public static void d(String format, Object... args) {
        if (debugEnabled) Log.d(TAG, format(format, args));
    }

    public static void i(String format, Object... args) {
        if (debugEnabled) Log.i(TAG, format(format, args));
    }

    public static void w(String format, Object... args) {
        Log.w(TAG, format(format, args));
    }

    public static void e(String format, Object... args) {
        Log.e(TAG, format(format, args));
    }

    public static void e(Throwable t, String format, Object... args) {
        Log.e(TAG, format(format, args), t);
    }

    // A message without arguments is logged as it is, so a '%' in it needs no escaping.
    private static String format(String format, Object... args) {
        return args == null || args.length == 0 ? format : String.format(format, args);
    }
}
