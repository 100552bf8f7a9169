/*
 * Turns JSON text or a JSONObject into plain HashMaps and ArrayLists, so callbacks can hand
 * callers ordinary collections. jsonStringToMap parses the text and passes it to jsonToMap, which
 * calls toMap. toMap and toList call each other to convert nested values.
 */
package com.solvania.pusher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * org.json のオブジェクトを Map / List に変換する<br/>
 * Converts org.json objects into plain Maps and Lists.
 */
class JsonHelper {
    /**
     * Malformed text makes the JSONObject constructor throw JSONException, and that exception goes
     * straight to the caller.
     */
    public static Map<String, Object> jsonStringToMap(String jsonString) throws JSONException {
        Map<String, Object> attrs = new HashMap<>();
        JSONObject responseJson = new JSONObject(jsonString);

        if (responseJson != JSONObject.NULL) {
            attrs = JsonHelper.jsonToMap(responseJson);
        }

        return attrs;
    }

    public static Map<String, Object> jsonToMap(JSONObject json) throws JSONException {
        Map<String, Object> retMap = new HashMap<>();

        if (json != JSONObject.NULL) {
            retMap = JsonHelper.toMap(json);
        }

        return retMap;
    }

    /**
     * Walks every key. Arrays become Lists and objects become Maps, while strings, numbers,
     * booleans and the JSONObject.NULL sentinel are stored unchanged. For example,
     * {"a":[1,{"b":2}]} yields a map whose "a" is a List holding 1 and a Map with b=2.
     */
    public static Map<String, Object> toMap(JSONObject object) throws JSONException {
        Map<String, Object> map = new HashMap<>();

        Iterator<String> keysItr = object.keys();
        while (keysItr.hasNext()) {
            String key = keysItr.next();
            Object value = object.get(key);

            if (value instanceof JSONArray) {
                value = JsonHelper.toList((JSONArray) value);
            } else if (value instanceof JSONObject) {
                value = JsonHelper.toMap((JSONObject) value);
            }
            map.put(key, value);
        }
        return map;
    }

    public static List toList(JSONArray array) throws JSONException {
        List list = new ArrayList();
        for (int i = 0; i < array.length(); i++) {
            Object value = array.get(i);
            if (value instanceof JSONArray) {
                value = JsonHelper.toList((JSONArray) value);
            } else if (value instanceof JSONObject) {
                value = JsonHelper.toMap((JSONObject) value);
            }
            list.add(value);
        }
        return list;
    }
}
