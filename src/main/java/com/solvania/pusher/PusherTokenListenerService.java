/*
 * Reacts to a Firebase instance ID token refresh by logging it and calling
 * RegisterTokenService.scheduleTask with this service as the context.
 */
package com.solvania.pusher;

import com.google.firebase.iid.FirebaseInstanceIdService;

public class PusherTokenListenerService extends FirebaseInstanceIdService {

    public PusherTokenListenerService() {
    }

    @Override
    public void onTokenRefresh() {
        PusherTree.i("token has refreshed");
        RegisterTokenService.scheduleTask(this);
    }
}
