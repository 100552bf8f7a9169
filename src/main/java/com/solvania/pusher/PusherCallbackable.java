package com.solvania.pusher;

/**
 * Callback の雛形<br/>
 * Basic form of callback.
 */
public interface PusherCallbackable {
    void onSuccess(String responseStr);
    void onFailure(PusherException e);
}
