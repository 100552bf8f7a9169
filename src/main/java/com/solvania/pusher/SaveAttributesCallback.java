/*
 * Turns the raw string response into a map of attributes for subclasses, which implement the map
 * overload of onSuccess and also onFailure.
 */
package com.solvania.pusher;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public abstract class SaveAttributesCallback implements PusherCallbackable {
    @Override
    public void onSuccess(String response) {
        // Starts as an empty map, so a body that fails to parse still reaches subclasses as an
        // empty map instead of null.
        Map<String, Object> attributes = new HashMap<>();
        try {
            attributes = JsonHelper.jsonStringToMap(response);
        } catch (JSONException e) {
            PusherTree.e(e, "Unable to parse json");
        }

        onSuccess(attributes);
    }

    public abstract void onSuccess(Map<String, Object> attributes);
    @Override
    public abstract void onFailure(PusherException e);
}
