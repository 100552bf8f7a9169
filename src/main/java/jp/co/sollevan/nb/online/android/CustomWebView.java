/*
 * Keeps the WebView's CookieManager in step with the session held by CookieUtility. addCookie
 * writes every login cookie under one fixed URL, addNIdSerialCookie adds one more cookie string,
 * and removeAllCookies clears the store. Each write is followed by flush, so the cookies are
 * persisted before the next page load.
 */
package jp.co.sollevan.nb.online.android;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.CookieManager;
import android.webkit.WebView;

import java.util.List;

import jp.co.sollevan.nb.online.android.entity.login.Cookie;
import jp.co.sollevan.nb.online.android.utility.CookieUtility;

/**
 * WebView that writes the session cookies kept in CookieUtility into the CookieManager, so the page
 * loaded next carries the session.
 */
public class CustomWebView extends WebView {

    //CookieUtilityがCookieに設定するドメイン
    private static final String COOKIE_URL = "https://news.example";

    public CustomWebView(Context context) {
        super(context);
    }

    public CustomWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Cookieを全て削除
     */
    public void removeAllCookies() {
        // A null callback means the caller is not told when the asynchronous removal completes.
        CookieManager.getInstance().removeAllCookies(null);
    }

    /**
     * ログインで受け取ったCookieを登録
     */
    public void addCookie() {
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        List<Cookie> cookies = CookieUtility.getCookie();
        if (cookies != null) {
            for (Cookie cookie : cookies) {
                // Each cookie becomes a Set-Cookie style string, for example "sid=abc; path=/;
                // domain=.news.example;"; the domain attribute comes from the cookie itself, not
                // from COOKIE_URL.
                cookieManager.setCookie(COOKIE_URL, cookie.name + "=" + cookie.value + "; path=" + cookie.path + "; domain=" + cookie.domain + ";");
            }
        }
        // Runs even when CookieUtility holds no cookies, so acceptance is still switched on and
        // the store is persisted.
        cookieManager.flush();
    }

    /**
     * NID-Serial-Cookieを登録
     */
    public void addNIdSerialCookie() {
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setCookie(COOKIE_URL, CookieUtility.getNIdSerialCookie());
        cookieManager.flush();
    }
}
