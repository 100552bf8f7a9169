/*
 * Body type of the login and autologin requests: result, error code, token id and serial strings,
 * plus a list of cookies.
 */
package jp.co.sollevan.nb.online.android.entity.login;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unused")
public class loginResult {
    public String result;

    public String errorCode;

    public String tokenId;

    public List<Cookie> cookie;

    public String nidSerial;

    public loginResult(String result, String errorCode, String tokenId, String nidSerial) {
        this.result = result;
        this.errorCode = errorCode;
        this.tokenId = tokenId;
        // The cookie list starts empty rather than null, so callers can iterate over it or add to
        // it right after construction.
        this.cookie = new ArrayList<>();
        this.nidSerial = nidSerial;
    }
}
