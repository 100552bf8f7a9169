/*
 * Fetches the Firebase device token as a loader result away from the main thread, using the
 * project number in string resources as the sender. On an IOException it prints the stack trace
 * and returns null, which FcmLoaderCallbacks treats as a failure.
 */
package jp.co.sollevan.nb.online.android.fcm;

import android.content.AsyncTaskLoader;
import android.content.Context;

import com.google.firebase.iid.FirebaseInstanceId;

import java.io.IOException;

import jp.co.sollevan.nb.online.android.R;

public class FcmLoader extends AsyncTaskLoader<String> {
    private Context mContext;

    public FcmLoader(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    public String loadInBackground() {
        String deviceToken = null;

        try {
            deviceToken = FirebaseInstanceId.getInstance().getToken(mContext.getString(R.string.product_project_number), "FCM");

        } catch (IOException e) {
            e.printStackTrace();
        }

        return deviceToken;
    }

}
