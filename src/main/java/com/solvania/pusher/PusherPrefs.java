/*
 * Wraps a private SharedPreferences file that holds a service name and an API key. get builds one
 * shared instance lazily, with double-checked locking on a volatile field. The Context passed on
 * the first call therefore decides the file, and contexts passed later are ignored.
 */
package com.solvania.pusher;

import android.content.Context;
import android.content.SharedPreferences;

class PusherPrefs {
    static final String PREF_NAME = "Pusher";
    static final String KEY_SERVICE_NAME = "serviceName";
    static final String KEY_API_KEY = "apiKey";

    private SharedPreferences prefs;

    private static volatile PusherPrefs instance;

    public static PusherPrefs get(Context context) {
        if (instance == null) {
            synchronized (PusherPrefs.class) {
                if (instance == null) {
                    instance = new PusherPrefs(context);
                }
            }
        }
        return instance;
    }

    PusherPrefs(Context context, String name) {
        prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    PusherPrefs(Context context) {
        this(context, PREF_NAME);
    }

    SharedPreferences getPrefs() {
        return prefs;
    }

    /**
     * Both keys are written in one edit and applied asynchronously, so they change together; the
     * getters return null until a value is stored.
     */
    void putServiceNameAndApiKey(String serviceName, String apiKey) {
        getPrefs().edit()
                .putString(KEY_SERVICE_NAME, serviceName)
                .putString(KEY_API_KEY, apiKey)
                .apply();
    }

    String getServiceName() {
        return getPrefs().getString(KEY_SERVICE_NAME, null);
    }

    String getApiKey() {
        return getPrefs().getString(KEY_API_KEY, null);
    }
}
