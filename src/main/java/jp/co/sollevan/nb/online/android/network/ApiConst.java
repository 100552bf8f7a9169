/*
 * Holds the base URLs for three backends and the header and form field names that IApiRequests
 * sends. The PARAM_ names are package-private, so only the network package can refer to them.
 * Changing a value changes the name the server receives.
 */
package jp.co.sollevan.nb.online.android.network;

public class ApiConst {
    public static final String URL_LAUNDERING = "https://appbase.example";

    public static final String URL_LOGIN = "https://login.example";

    public static final String URL_AUTH = "https://auth.example";

    static final String PARAM_DEVICE_TOKEN = "device_token";

    static final String PARAM_PAYFLG = "payflg";

    static final String PARAM_APP_VERSION = "app_version";

    static final String PARAM_COOKIE_DATA = "cookie_data";

    static final String PARAM_NOTIFICATION_CONFIG = "notification_config";

    static final String PARAM_MAIL = "mailAddress";

    static final String PARAM_PASS = "password";

    static final String PARAM_ID = "targetServiceId";

    static final String PARAM_TOKEN_ID = "tokenId";

    static final String PARAM_AUTHORIZATION = "Authorization";

    static final String PARAM_USER_AGENT = "User-Agent";

    static final String PARAM_COOKIE = "Cookie";

    static final String PARAM_SYSTEM_ID = "system_id";
}
