/*
 * Pairs a code string with a Response, which wraps the InfCate values.
 */
package jp.co.sollevan.nb.online.android.entity.getwebrhizomesetting;

public class GetWebRhizomeSettingResult {
    public String code;
    public Response response;

    public GetWebRhizomeSettingResult(
            String code,
            Response response) {
        this.code = code;
        this.response = response;
    }
}
