/*
 * Supplies a single shared client that builds IApiRequests against the publisher API host. Gson
 * from GsonUtility converts request and response bodies.
 */
package jp.co.sollevan.nb.online.android.network.client;

import jp.co.sollevan.nb.online.android.network.BaseApiClient;
import jp.co.sollevan.nb.online.android.network.IApiRequests;
import jp.co.sollevan.nb.online.android.utility.GsonUtility;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class LaunderingApiClient extends BaseApiClient {

    private static LaunderingApiClient mLaunderApiClient;

    private LaunderingApiClient() {
    }

    /**
     * Later calls return the object made on the first call.
     */
    public static BaseApiClient getInstance() {
        if (mLaunderApiClient == null) {
            mLaunderApiClient = new LaunderingApiClient();
        }
        return mLaunderApiClient;
    }

    @Override
    protected IApiRequests createRequestApi(OkHttpClient client) {
        // The OkHttpClient argument supplies the connection behaviour, and Retrofit adds URL
        // resolution and Gson conversion on top of it.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://api.publisher.example")
                .addConverterFactory(GsonConverterFactory.create(GsonUtility.getInstance()))
                .client(client)
                .build();
        return retrofit.create(IApiRequests.class);
    }
}
