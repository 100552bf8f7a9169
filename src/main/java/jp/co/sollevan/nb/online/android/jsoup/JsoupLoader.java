/*
 * Classifies a URL in the background and returns a short string. The app's login and subscription
 * schemes and any listed outside domain get fixed results. Downloads, or the case where no cookies
 * are stored, give null. Otherwise the page is fetched with Jsoup, using the app's user agent and
 * the stored cookies, and the value of a login-check meta tag is returned. A network error returns
 * "error".
 */
package jp.co.sollevan.nb.online.android.jsoup;

import android.content.AsyncTaskLoader;
import android.content.Context;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.sollevan.nb.online.android.Constant;
import jp.co.sollevan.nb.online.android.R;
import jp.co.sollevan.nb.online.android.entity.login.Cookie;
import jp.co.sollevan.nb.online.android.utility.AppVersionUtility;
import jp.co.sollevan.nb.online.android.utility.CookieUtility;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

public class JsoupLoader extends AsyncTaskLoader<String> {
    private Context mContext;
    private String mUrl;
    /**
     * When this is 1, the NBDloginCheck tag's content is returned; any other value makes that tag
     * yield "true".
     */
    private int mInformation;

    public JsoupLoader(Context context, String url, int information) {
        super(context);
        mContext = context;
        mUrl = url;
        mInformation = information;
    }

    @Override
    public String loadInBackground() {
        String url = mUrl;
        // The query string is dropped only for the scheme and domain checks; the extension check,
        // the downloadauth check and the fetch all use the full mUrl. For example, page?id=1 is
        // checked as page.
        int index = url.indexOf("?");
        if (index >= 0) {
            url = url.substring(0, index);
        }
        if (url.contains("apps://NB/appLogin")) {
            return "login";
        } else if (url.contains("apps://NB/appSubsc")) {
            return "signin";
        }
        for (String outside : Constant.OUTSIDE_DOMAIN_LIST) {
            if (url.contains(outside)) {
                return "inside";
            }
        }
        for (String ext : Constant.DOWNLOAD_EXTENSION_LIST) {
            // The extension match ignores case and can hit anywhere in the URL, including the
            // query string.
            if (mUrl.toLowerCase().contains(ext)) {
                return null;
            }
        }
        if (mUrl.contains("/navi/downloadauth/")) {
            return null;
        }

        String userAgent = String.format(mContext.getString(R.string.user_agent),
                AppVersionUtility.getAppVersion(mContext));

        Map<String, String> cookiesData = new HashMap<>();
        List<Cookie> cookies = CookieUtility.getCookie();
        // With no stored cookies, no request is made and the method falls through to null.
        if (cookies != null) {
            for (int i = 0; i < cookies.size(); ++i) {
                cookiesData.put(cookies.get(i).name, cookies.get(i).value);
            }

            try {
                // The timeout is 30 seconds. Jsoup's get throws an IOException for a failed
                // connection or a non-OK HTTP status, and both of these return "error".
                Document doc = Jsoup.connect(mUrl).userAgent(userAgent)
                        .cookies(cookiesData).timeout(30 * 1000).get();

                // Elements are scanned in document order and the first loginCheck or NBDloginCheck
                // wins. A missing name attribute reads as an empty string, and a page with neither
                // tag returns null.
                for (Element element : doc.head().getAllElements()) {
                    String name = element.attributes().get("name");
                    switch (name) {
                        case "loginCheck":
                            return element.attributes().get("content");
                        case "NBDloginCheck":
                            if (mInformation == 1) {
                                return element.attributes().get("content");
                            } else {
                                return "true";
                            }
                    }
                }
            } catch (IOException ie) {
                return "error";
            }
        }
        return null;
    }
}
