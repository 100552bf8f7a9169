/*
 * Holds the error part of a laundering response, which is a response code string and a message.
 */
package jp.co.sollevan.nb.online.android.entity.laundering;

@SuppressWarnings("unused")
public class Error {
    public String response_code;

    public String message;

    public Error(String response_code, String message) {
        this.response_code = response_code;
        this.message = message;
    }
}
