/*
 * Runs FcmLoader through a LoaderManager and routes the token to an ILaunderingResult. A non-empty
 * token goes to getDeviceToken, while a null or empty result leads to launderingFailure.
 */
package jp.co.sollevan.nb.online.android.fcm;

import android.app.LoaderManager;
import android.content.Context;
import android.content.Loader;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import jp.co.sollevan.nb.online.android.ILaunderingResult;

public class FcmLoaderCallbacks implements LoaderManager.LoaderCallbacks<String> {
    private Context mContext;
    private ILaunderingResult mResult;

    public FcmLoaderCallbacks(Context context, ILaunderingResult result) {
        mContext = context;
        mResult = result;
    }

    @Override
    public Loader<String> onCreateLoader(int id, Bundle args) {
        FcmLoader loader = new FcmLoader(mContext);
        // An AsyncTaskLoader does not start on its own, and FcmLoader does not start itself when
        // loading begins. Without this call, loadInBackground and onLoadFinished would never run.
        loader.forceLoad();
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<String> loader, String cookies) {
        if (!TextUtils.isEmpty(cookies)) {
            mResult.getDeviceToken(cookies);
        } else {
            // The failure is posted to a Handler on the current thread's looper, so it runs after
            // this loader callback returns instead of inside it.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    mResult.launderingFailure();
                }
            });
        }
    }

    @Override
    public void onLoaderReset(Loader<String> loader) {
        // Ignoring.
    }
}
