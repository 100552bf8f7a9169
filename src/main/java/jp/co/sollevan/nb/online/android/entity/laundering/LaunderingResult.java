/*
 * Body type of the laundering request in IApiRequests: an error_chk string and an Error carrying a
 * code and a message.
 */
package jp.co.sollevan.nb.online.android.entity.laundering;

@SuppressWarnings("unused")
public class LaunderingResult {

    public String error_chk;

    public Error error;

    public LaunderingResult(String error_chk, Error error) {
        this.error_chk = error_chk;
        this.error = error;
    }
}
