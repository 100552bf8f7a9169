/*
 * Collects a URL, query parameters and a POST body, and turns them into HttpGetMethod or
 * HttpPostMethod objects for PusherApiClient. Parameters go into an android Uri.Builder as they
 * are added. The body is the raw string given to addPostRawData; if none was given, it is JSON
 * built from the postData map, with the attributes map encoded as a key/value array.
 */
package com.solvania.pusher.api;

import android.net.Uri;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class RequestCreator {

    public static final String KEY_ATTRIBUTES = "attributes";
    public static final String KEY_ATTRIBUTES_KEY = "key";
    public static final String KEY_ATTRIBUTES_VALUE = "value";

    private final Uri.Builder uriBuilder;
    private final Map<String, Object> postData;
    /**
     * Starts as an empty map. setAttributes may replace it with null, which postDataToJsonString
     * treats as no attributes.
     */
    private Map<String, Object> attributes;
    /**
     * When non-null, buildPost sends it as the whole body and ignores both postData and
     * attributes.
     */
    private String postRawData;

    RequestCreator(String url) {
        Objects.requireNonNull(url, "url == null");
        this.uriBuilder = Uri.parse(url).buildUpon();
        this.postData = new HashMap<>();
        this.attributes = new HashMap<>();
    }

    public static RequestCreator create(String serviceUrl) {
        return new RequestCreator(serviceUrl);
    }

    public RequestCreator addPostRawData(String postRawData) {
        this.postRawData = postRawData;
        return this;
    }

    public RequestCreator addPostData(String k, Object v) {
        this.postData.put(k, v);
        return this;
    }

    public RequestCreator addParam(String name, String value) {
        uriBuilder.appendQueryParameter(name, value);
        return this;
    }

    /**
     * A null map adds nothing, and a null value throws NullPointerException from toString. Names
     * are appended, so repeats are kept.
     */
    public RequestCreator addParams(Map<String, Object> params) {
        if (params != null)
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                uriBuilder.appendQueryParameter(entry.getKey(), entry.getValue().toString());
            }
        return this;
    }

    public RequestCreator setAttributes(Map<String, Object> attributes) {
        this.attributes = attributes;
        return this;
    }

    String postDataToJsonString() throws JSONException {
        JSONObject json = new JSONObject(postData);
        // Written after postData, so a non-empty attributes map replaces any "attributes" entry
        // added through addPostData.
        if (attributes != null && !attributes.isEmpty()) {
            json.put(KEY_ATTRIBUTES, attributesToJsonArray(attributes));
        }
        return json.toString();
    }

    public HttpGetMethod buildGet() {
        return new HttpGetMethod(uriBuilder.toString());
    }

    public HttpPostMethod buildPost() throws JSONException{
        String content = postRawData == null ? postDataToJsonString() : postRawData;
        return new HttpPostMethod(uriBuilder.toString(), content);
    }

    /**
     * Example: {"age": 30} becomes [{"key":"age","value":"30"}]. Every value is turned into a
     * string, and a null value throws NullPointerException.
     */
    private static JSONArray attributesToJsonArray(Map<String, Object> attributes) throws JSONException {
        JSONArray jsonArray = new JSONArray();
        for (Map.Entry<String, Object> entry : attributes.entrySet()) {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(KEY_ATTRIBUTES_KEY, entry.getKey());
            jsonObject.put(KEY_ATTRIBUTES_VALUE, entry.getValue().toString());
            jsonArray.put(jsonObject);
        }
        return jsonArray;
    }
}
