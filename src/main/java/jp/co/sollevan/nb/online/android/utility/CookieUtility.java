/*
 * Keeps login cookies in static fields shared across the process. makeCookie stamps one fixed
 * domain on each cookie. It then stores a full cookie string with path and domain, a bare
 * name=value string, and the list itself. The getters read these back and give an empty string for
 * values that were never set, or were set to null or empty.
 */
package jp.co.sollevan.nb.online.android.utility;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import jp.co.sollevan.nb.online.android.entity.login.Cookie;

public class CookieUtility {

    private static String mLoginCookie = "";
    private static List<Cookie> mCookie = new ArrayList<>();
    private static String mNIdSerialCookie = "";
    private static String mDBRegisterCookie = "";

    public static void setLoginCookie(String cookie) {
        CookieUtility.mLoginCookie = cookie;
    }

    public static void setCookie(List<Cookie> cookie) {
        CookieUtility.mCookie = cookie;
    }

    public static void setNIdSerialCookie(String nIdSerialCookie) {
        CookieUtility.mNIdSerialCookie = nIdSerialCookie;
    }

    public static void setDBRegisterCookie(String DBRegisterCookie) {
        CookieUtility.mDBRegisterCookie = DBRegisterCookie;
    }

    public static String getLoginCookie() {
        if (TextUtils.isEmpty(mLoginCookie))
            return "";
        return mLoginCookie;
    }

    /**
     * Returns the stored list itself with no copy, so callers share it. The result is null only
     * when setCookie was given null.
     */
    public static List<Cookie> getCookie() {
        if (CookieUtility.mCookie == null) {
            return null;
        }
        return mCookie;
    }

    public static String getNIdSerialCookie() {
        if (TextUtils.isEmpty(mNIdSerialCookie))
            return "";
        else
            return mNIdSerialCookie;
    }

    public static String getDBRegisterCookie() {
        if (TextUtils.isEmpty(mDBRegisterCookie))
            return "";
        return mDBRegisterCookie;
    }

    public static void makeCookie(List<Cookie> cookieList) {
        List<Cookie> cookieListAddDomain = new ArrayList<>();
        // The domain is overwritten on the caller's Cookie objects, not on copies, so the list
        // stored by setCookie below carries the new domain too. A null list throws
        // NullPointerException here.
        for (Cookie cookie : cookieList) {
            cookie.domain = "news.example";
            cookieListAddDomain.add(cookie);
        }
        String cookie = "";
        String dbCookie = "";
        for (Cookie item : cookieListAddDomain) {
            // For cookies a=1 and b=2, the database string becomes a=1;b=2; with no space between
            // entries. An empty list leaves both strings empty.
            cookie = cookie + item.name + "=" + item.value + "; path=" + item.path + "; domain=" + item.domain + ";";
            dbCookie = dbCookie + item.name + "=" + item.value + ";";
        }
        setLoginCookie(cookie);
        setDBRegisterCookie(dbCookie);
        setCookie(cookieList);
    }

    public static void makeNIdSerialCookie(String NIdSerialCookie) {
        // Wraps the given value as a cookie named NID-Serial-Cookie, with path / and the same
        // fixed domain that makeCookie uses.
        setNIdSerialCookie("NID-Serial-Cookie=" + NIdSerialCookie + "; path=/; domain=news.example;");
    }
}
