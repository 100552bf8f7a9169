/*
 * Performs a blocking HTTP POST of a JSON string with HttpURLConnection and returns the reply as
 * an HttpResponse. The body is written after connect, and then the status decides the result. A
 * status of 200, 201 or 202 is read and returned; any other status throws a PusherException with
 * that code. A FileNotFoundException is treated as an API error: its error body is read and logged
 * before a PusherException with the status is thrown. The connection is disconnected on every
 * path.
 */
package com.solvania.pusher.api;

import com.solvania.pusher.PusherException;
import com.solvania.pusher.PusherTree;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

class HttpPostMethod extends HttpMethod {
    private static final String POST_METHOD_NAME = "POST";

    /**
     * The JSON request body, sent as is; it also shows up in toString and in logged responses.
     */
    final String postData;

    public HttpPostMethod(final String urlString, final String postData) {
        super(urlString);

        this.postData = postData;

        // Sets the shared User-Agent name; HttpMethod.getUaName does the one-time setup.
        uaName = getUaName();
    }

    @Override
    public HttpResponse request() throws PusherException {
        // Checked before any connection is opened, so a null body fails with no network traffic.
        if (postData == null) {
            throw new PusherException("postData == null");
        }

        PusherTree.d("--> %s", this);

        disableConnectionReuseIfNecessary();

        HttpURLConnection urlConnection = null;
        try {
            urlConnection = openURLConnection(new URL(getUrlString()));
            urlConnection.setInstanceFollowRedirects(true);

            urlConnection.setRequestMethod(POST_METHOD_NAME);
            urlConnection.setConnectTimeout(getTimeout());
            urlConnection.setReadTimeout(getTimeout());
            // Enables output on the connection, which getOutputStream below needs in order to
            // write the body.
            urlConnection.setDoOutput(true);
            urlConnection.setRequestProperty("Content-Type", "application/json");
            urlConnection.setRequestProperty("Accept", "application/json");
            urlConnection.setRequestProperty("User-agent", uaName + " (" + osString + ")");

            urlConnection.connect();

            OutputStream out = urlConnection.getOutputStream();
            // getBytes without a charset encodes with the platform default charset, while the
            // response is decoded as UTF-8.
            out.write(postData.getBytes());
            out.flush();
            out.close();

            int code = getResponseCode(urlConnection);
            // Reading the status waits for the server's reply to the body just written.
            switch (code) {
                case HttpURLConnection.HTTP_OK:
                case HttpURLConnection.HTTP_CREATED:
                // These three success codes share one path that reads the whole body as UTF-8 in
                // chunks of up to 1024 chars.
                case HttpURLConnection.HTTP_ACCEPTED:

                    InputStream in = urlConnection.getInputStream();

                    InputStreamReader isw = new InputStreamReader(in, "UTF-8");
                    StringBuilder sb = new StringBuilder();

                    int read;
                    char[] buff = new char[1024];
                    while ((read = isw.read(buff)) >= 0) {
                        sb.append(buff, 0, read);
                    }
                    isw.close();

                    HttpResponse response = HttpResponse.create(urlString, POST_METHOD_NAME, postData, sb.toString(), code);
                    PusherTree.d("<-- %s", response);

                    return response;
                default:
                    throw new PusherException("Unexpected response code, url=" + urlString, code);
            }
        } catch (FileNotFoundException e) {
            // Without a connection there is no status or error body, so the exception carries only
            // the URL.
            if (urlConnection == null) {
                throw new PusherException("unknown error url=" + urlString);
            }

            String body;
            InputStream errorStream = null;
            try {
                errorStream = urlConnection.getErrorStream();
                InputStreamReader isw = new InputStreamReader(errorStream, "UTF-8");

                StringBuilder sb = new StringBuilder();
                int read;
                char[] buff = new char[1024];
                while ((read = isw.read(buff)) >= 0) {
                    sb.append(buff, 0, read);
                }
                isw.close();

                body = sb.toString();

                int code = getResponseCode(urlConnection);

                // Logs the error body together with the sent postData and the status.
                PusherTree.e("<-- %s", HttpResponse.create(urlString, POST_METHOD_NAME, postData, body, code));

                throw new PusherException("API Error url=" + urlString, code, e);
            } catch (IOException e2) {
                throw new PusherException(e2);
            } finally {
                try {
                    if (errorStream != null) {
                        errorStream.close();
                    }
                } catch (IOException e3) {
                    // A close failure here replaces the exception thrown in the block above.
                    throw new PusherException(e3);
                }
            }
        } catch (IOException e) {
            throw new PusherException(e);
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
    }

    @Override
    public String toString() {
        // Includes postData, so the request log line shows the JSON being sent.
        return POST_METHOD_NAME + " " + urlString + " " + postData;
    }
}
