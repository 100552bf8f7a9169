package com.solvania.pusher;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

/**
 * クライアントのプッシュ通知リストを取得してから実行されるコールバック<br/>
 * Callback will be executed after push notification retrieved.
 */
public abstract class GetNotificationsCallback implements PusherCallbackable {
    /**
     * 通知リストの取得に成功すると呼ばれる<br/>
     * Called when succeed to get push notifications.
     */
    abstract public void onSuccess(Map<String,Object> notification);

    /**
     * プッシュ通知リストの取得に失敗すると呼ばれる<br/>
     * Called when error occurred while getting push notifications.
     */
    @Override
    abstract public void onFailure(PusherException e);

    @Override
    public void onSuccess(String responseStr) {
        Map<String, Object> notifications = new HashMap<>();

        try {
            notifications = JsonHelper.jsonStringToMap(responseStr);
        } catch (JSONException e) {
            PusherTree.e(e, "Unable to parse json");
            onFailure(new PusherException(e));
            return;
        }

        onSuccess(notifications);
    }
}
