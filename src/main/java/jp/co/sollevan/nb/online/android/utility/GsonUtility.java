package jp.co.sollevan.nb.online.android.utility;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import jp.co.sollevan.nb.online.android.entity.push.Custom;

/**
 * The one Gson that the API clients share.
 */
public class GsonUtility {

    private static Gson sGson;

    public static synchronized Gson getInstance() {
        if (sGson == null) {
            sGson = new Gson();
        }
        return sGson;
    }

    /**
     * The Custom of a push message's custom field, or null when the field is missing, is not JSON
     * or holds no dialog_contents.
     */
    public static Custom dialogContentsFromJson(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            Custom custom = getInstance().fromJson(json, Custom.class);
            return custom != null && custom.dialog_contents != null ? custom : null;
        } catch (JsonParseException e) {
            return null;
        }
    }
}
