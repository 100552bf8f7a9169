package com.solvania.pusher;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

/**
 * クライアントのプッシュ属性リストを取得してから実行されるコールバック<br/>
 * Callback will be executed after push attribute retrieved.
 */
public abstract class GetAttributesCallback implements PusherCallbackable {
    /**
     * 属性リストの取得に成功すると呼ばれる<br/>
     * Called when succeed to get the push attributes.
     */
    abstract public void onSuccess(Map<String,Object> attrs);

    /**
     * 属性リストの取得に失敗すると呼ばれる<br/>
     * Called when error occurred while getting push attributes.
     */
    @Override
    abstract public void onFailure(PusherException e);

    @Override
    public void onSuccess(String responseStr) {
        Map<String, Object> attrs = new HashMap<>();

        try {
            attrs = JsonHelper.jsonStringToMap(responseStr);
        } catch (JSONException e) {
            PusherTree.e(e, "Unable to parse json");
            onFailure(new PusherException(e));
            return;
        }

        onSuccess(attrs);
    }
}
