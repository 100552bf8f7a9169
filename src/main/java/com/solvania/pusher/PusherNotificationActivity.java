/*
 * Pass-through activity started when a notification is tapped. It records the opening, forwards
 * the payload to the app's configured activity if one is set, and then closes itself.
 */
package com.solvania.pusher;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Default Activity for receiving a push notification (for wrap by Intent)
 * プッシュ通知タップ時のイベント受け取り用デフォルトActivity
 */
public class PusherNotificationActivity extends Activity {

    /**
     * Create an intent for the activity.
     */
    public static Intent createIntent (Context context, Bundle extras) {
        Intent it = new Intent(context, PusherNotificationActivity.class);
        it.putExtras(extras);
        // NO_HISTORY keeps this pass-through activity off the back stack once the user leaves it.
        it.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);

        return it;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle extras = getIntent().getExtras();
        PusherTree.d("handle notification intent %s", extras);
        // Payloads without push_id are neither tracked nor forwarded, but the activity still
        // finishes.
        if (extras.containsKey(Pusher.GCM_JSON_KEY_PUSH_ID)) {
            Pusher.trackNotificationOpeningWithStorePushId(extras);
            if (PusherNotificationSettings.getReceiverActivityClass() != null) {
                final Intent newIntent = new Intent(getBaseContext(), PusherNotificationSettings.getReceiverActivityClass());
                // NEW_TASK is needed because the activity is started through the base context
                // rather than this activity.
                newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                newIntent.putExtras(extras);
                getBaseContext().startActivity(newIntent);
            }
        }
        finish();
    }
}
