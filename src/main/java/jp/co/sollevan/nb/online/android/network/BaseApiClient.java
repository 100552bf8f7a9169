package jp.co.sollevan.nb.online.android.network;

import android.content.Context;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * Base of the API clients: builds the OkHttpClient once and hands it to the subclass's Retrofit.
 */
public abstract class BaseApiClient {

    private static final long TIMEOUT_SECONDS = 30;

    private IApiRequests mIApiRequests;

    public IApiRequests getIApiRequests() {
        if (mIApiRequests == null) {
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                    .readTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                    .build();
            mIApiRequests = createRequestApi(client);
        }
        return mIApiRequests;
    }

    protected abstract IApiRequests createRequestApi(OkHttpClient client);

    /**
     * True for a success status (2xx); BaseConnectionCallback calls back only then.
     */
    public static boolean commonStatusCodeAction(Context context, int status) {
        return status >= 200 && status < 300;
    }
}
