/*
 * Performs a blocking HTTP GET with HttpURLConnection and returns the body and status wrapped in
 * an HttpResponse. A status of 200 is the only success. An error status is turned into a
 * FileNotFoundException so that one catch block reads the error body, logs it with the code and
 * throws a PusherException carrying that code. Other I/O failures are wrapped in PusherException,
 * and the connection is disconnected on every path.
 */
package com.solvania.pusher.api;

import com.solvania.pusher.PusherException;
import com.solvania.pusher.PusherTree;

import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

class HttpGetMethod extends HttpMethod {

    private static final String GET_METHOD_NAME = "GET";

    HttpGetMethod(String urlString) {
        super(urlString);

        // Sets the User-Agent name shared by all HttpMethod instances; the first call also fills
        // the shared OS string.
        uaName = getUaName();
    }

    @Override
    public HttpResponse request() throws PusherException {
        PusherTree.d("--> %s", this);

        disableConnectionReuseIfNecessary();

        HttpURLConnection urlConnection = null;
        try {
            urlConnection = openURLConnection(new URL(getUrlString()));
            // Any redirects the connection follows are resolved before the status is read below.
            urlConnection.setInstanceFollowRedirects(true);

            urlConnection.setRequestMethod(GET_METHOD_NAME);
            // The same timeout in milliseconds, 30000 unless changed, bounds both connecting and
            // each read.
            urlConnection.setConnectTimeout(getTimeout());
            urlConnection.setReadTimeout(getTimeout());
            urlConnection.setRequestProperty("User-agent", uaName + " (" + osString + ")");
            urlConnection.connect();

            // On an HTTP error status (400 and up) this throws; a FileNotFoundException is caught
            // below so the error body can be read and logged with the status code.
            if (getResponseCode(urlConnection) >= HttpURLConnection.HTTP_BAD_REQUEST) {
                throw new FileNotFoundException(urlString);
            }
            InputStream in = urlConnection.getInputStream();

            InputStreamReader isw = new InputStreamReader(in, "UTF-8");
            StringBuilder sb = new StringBuilder();

            int read;
            char[] buff = new char[1024];
            // Reads the body as UTF-8 in chunks of up to 1024 chars until read returns -1 at the
            // end of the stream.
            while ((read = isw.read(buff)) >= 0) {
                sb.append(buff, 0, read);
            }
            isw.close();

            int code = getResponseCode(urlConnection);

            HttpResponse response = HttpResponse.create(urlString, GET_METHOD_NAME, null, sb.toString(), code);
            PusherTree.d("<-- %s", response);

            // Only 200 returns; any other status below 400, such as 204, is read and logged but
            // still throws a PusherException with that code.
            switch (code) {
                case HttpURLConnection.HTTP_OK:
                    return response;
                default:
                    throw new PusherException("Unexpected response code url=" + urlString, code);
            }
        } catch (FileNotFoundException e) {
            // No connection means there is no status or error stream to read, so a PusherException
            // without a code is thrown.
            if (urlConnection == null) {
                throw new PusherException("unknown error");
            }

            // handle error
            String body;
            InputStream errorStream = null;
            try {
                errorStream = urlConnection.getErrorStream();
                // An error status without a body has no error stream; it reads as an empty body.
                InputStreamReader isw = new InputStreamReader(errorStream != null ? errorStream : new ByteArrayInputStream(new byte[0]), "UTF-8");
                StringBuilder sb = new StringBuilder();

                int read;
                char[] buff = new char[1024];
                while ((read = isw.read(buff)) >= 0) {
                    sb.append(buff, 0, read);
                }
                isw.close();

                body = sb.toString();

                int code = getResponseCode(urlConnection);

                PusherTree.e("<-- %s", HttpResponse.create(urlString, GET_METHOD_NAME, null, body, code));

                // Carries both the status code and the original exception, so callers can act on
                // the code.
                throw new PusherException("API Error url=" + urlString, code, e);
            } catch (IOException e2) {
                throw new PusherException(e2);
            } finally {
                // A failure while closing the error stream replaces any exception already being
                // thrown from the block above.
                try {
                    if (errorStream != null) {
                        errorStream.close();
                    }
                } catch (IOException e3) {
                    throw new PusherException(e3);
                }
            }
        } catch (IOException e) {
            throw new PusherException(e);
        } finally {
            // Runs after every outcome, success or throw, and releases the connection.
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
    }

    @Override
    public String toString() {
        return GET_METHOD_NAME + " " + urlString;
    }
}
