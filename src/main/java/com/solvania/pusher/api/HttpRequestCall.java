/*
 * Runs one HttpMethod request on an HTTP executor and hands the outcome to a callback on a
 * separate callback executor. enqueue returns at once; the response body goes to onSuccess and a
 * PusherException goes to onFailure. With a null callback the request still runs, and its result
 * is dropped.
 */
package com.solvania.pusher.api;

import com.solvania.pusher.PusherCallbackable;
import com.solvania.pusher.PusherException;

import java.util.concurrent.Executor;

class HttpRequestCall<T extends HttpMethod> {

    private final T method;
    private final Executor httpExecutor;
    private final Executor callbackExecutor;
    private final PusherCallbackable callback;

    public HttpRequestCall(final T method, final PusherCallbackable callback,
                           final Executor httpExecutor, final Executor callbackExecutor) {
        this.method = method;
        this.callback = callback;
        this.httpExecutor = httpExecutor;
        this.callbackExecutor = callbackExecutor;
    }

    /**
     * Protected so that a subclass can change how the request is made; enqueue goes through this
     * method.
     */
    protected HttpResponse request() throws PusherException {
        return method.request();
    }

    public void enqueue() {
        httpExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Only PusherException is caught, so any other exception thrown by the request
                // stays on the HTTP executor and no callback runs.
                try {
                    final HttpResponse response = request();

                    if (callback != null) {
                        callbackExecutor.execute(new Runnable() {
                            @Override
                            public void run() {
                                callback.onSuccess(response.body);
                            }
                        });
                    }
                } catch (final PusherException e) {
                    if (callback != null) {
                        callbackExecutor.execute(new Runnable() {
                            @Override
                            public void run() {
                                callback.onFailure(e);
                            }
                        });
                    }
                }
            }
        });
    }
}
