/*
 * Base for the HTTP request classes: it holds the target URL and a per-instance timeout. It also
 * builds a User-Agent string kept in static fields shared by every instance. Subclasses implement
 * request() and use the protected helpers to open connections and read status codes.
 */
package com.solvania.pusher.api;

import android.os.Build;

import com.solvania.pusher.PusherException;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

abstract class HttpMethod {
    /**
     * Used for both the connect and the read timeout, in milliseconds, so 30000 is 30 seconds
     * each.
     */
    public static final int DEFAULT_TIMEOUT_MS = 30000;

    private int timeout = DEFAULT_TIMEOUT_MS;

    /**
     * Replaced by getOsString the first time getUaName runs.
     */
    protected static String osString = "Unknown"; // Assume unknown

    protected static String uaName;

    protected final String urlString;

    protected HttpMethod(final String urlString) {
        this.urlString = urlString;
    }

    public abstract HttpResponse request() throws PusherException;

    public void setTimeout(final int timeout) {
        this.timeout = timeout;
    }

    public int getTimeout() {
        return timeout;
    }

    public String getUrlString() {
        return urlString;
    }

    protected static String getOsString() {
        osString = System.getProperty("os.arch");
        // A missing or empty os.arch yields an empty OS string; otherwise the result has the form
        // "arch; name version", for example "aarch64; Linux 4.19".
        if (osString == null || osString.length() < 1) {
            osString = "";
        } else {
            osString += "; ";
            osString += System.getProperty("os.name");
            osString += " " + System.getProperty("os.version");
        }
        return osString;
    }

    protected static String getUaName() {
        // Computed once: later calls return the cached name, so the OS string is also built only
        // once.
        if (uaName == null) {
            uaName = "Java/" + System.getProperty("java.version");
            osString = getOsString();
        }
        return uaName;
    }

    protected int getResponseCode(HttpURLConnection urlConnection) throws IOException {
        return urlConnection.getResponseCode();
    }

    protected HttpURLConnection openURLConnection(final URL url) throws IOException {
        return (HttpURLConnection) url.openConnection();
    }

    protected void disableConnectionReuseIfNecessary() {
        // Work around pre-Froyo bugs in HTTP connection reuse.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
            System.setProperty("http.keepAlive", "false");
        }
    }
}
