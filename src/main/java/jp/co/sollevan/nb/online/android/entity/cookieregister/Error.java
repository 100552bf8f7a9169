/*
 * Response code and message pair, as held in CookieRegisterResult.error.
 */
package jp.co.sollevan.nb.online.android.entity.cookieregister;

public class Error {
    public String response_code;
    public String message;

    public Error(String response_code,
            String message) {
        this.response_code = response_code;
        this.message = message;
    }
}
