/*
 * Reports success as true for any response and ignores the body; onFailure is left to subclasses.
 */
package com.solvania.pusher;

public abstract class SaveRegistrationIdCallback implements PusherCallbackable {
    @Override
    public void onSuccess(String response) {
        onSuccess(true);
    }

    public abstract void onSuccess(boolean success);
}
