/*
 * Holds an error_chk string plus an Error carrying a response code and message.
 */
package jp.co.sollevan.nb.online.android.entity.cookieregister;

public class CookieRegisterResult {
    public String error_chk;
    public Error error;

    public CookieRegisterResult(String error_chk,
            Error error) {
        this.error_chk = error_chk;
        this.error = error;
    }
}
