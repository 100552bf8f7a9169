/*
 * Provides one shared API client whose IApiRequests implementation is bound to the publisher API
 * host. It decodes JSON with the Gson instance from GsonUtility.
 */
package jp.co.sollevan.nb.online.android.network.client;

import jp.co.sollevan.nb.online.android.network.BaseApiClient;
import jp.co.sollevan.nb.online.android.network.IApiRequests;
import jp.co.sollevan.nb.online.android.utility.GsonUtility;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class CookieRegisterApiClient extends BaseApiClient {
    private static CookieRegisterApiClient mCookieRegisterApi;

    private CookieRegisterApiClient() {
    }

    /**
     * The first call creates the instance, and later calls return that same object, typed as
     * BaseApiClient.
     */
    public static BaseApiClient getInstance() {
        if (mCookieRegisterApi == null) {
            mCookieRegisterApi = new CookieRegisterApiClient();
        }
        return mCookieRegisterApi;
    }

    @Override
    protected IApiRequests createRequestApi(OkHttpClient client) {
        // The HTTP transport comes from the OkHttpClient the caller passes in, so its settings
        // apply to each request made through the returned interface.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://api.publisher.example")
                .addConverterFactory(GsonConverterFactory.create(GsonUtility.getInstance()))
                .client(client)
                .build();
        return retrofit.create(IApiRequests.class);
    }
}
