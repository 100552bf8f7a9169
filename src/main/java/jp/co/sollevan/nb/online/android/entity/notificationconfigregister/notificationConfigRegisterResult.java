/*
 * Body type of notificationConfigRegister in IApiRequests: an error_chk string and this package's
 * Error with a code and a message.
 */
package jp.co.sollevan.nb.online.android.entity.notificationconfigregister;

@SuppressWarnings("unused")
public class notificationConfigRegisterResult {

    public String error_chk;

    public Error error;

    public notificationConfigRegisterResult(String error_chk, Error error) {
        this.error_chk = error_chk;
        this.error = error;
    }
}
