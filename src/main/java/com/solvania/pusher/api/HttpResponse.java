/*
 * Holds one request's URL, method, posted data, response body and status code, for returning to
 * callers and for logging.
 */
package com.solvania.pusher.api;

public class HttpResponse {

    final String url;
    final String method;
    final String postData;
    final String body;
    final int code;

    public HttpResponse(String url, String method, String postData, String body, int code) {
        this.url = url;
        this.method = method;
        this.postData = postData;
        this.body = body;
        this.code = code;
    }

    public static HttpResponse create(String url, String method, String postData, String body, int code) {
        return new HttpResponse(url, method, postData, body, code);
    }

    @Override
    public String toString() {
        // Formats as code, method, URL and then body, such as "200 GET" followed by the URL;
        // postData is left out, and so is a null body.
        return code + " " + method + " " + url + (body == null ? "" : " " + body);
    }
}
