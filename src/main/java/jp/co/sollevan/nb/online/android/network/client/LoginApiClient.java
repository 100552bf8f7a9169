/*
 * Supplies one shared client whose IApiRequests implementation points at a host of its own,
 * separate from the API host the other clients use. It uses GsonUtility's Gson for JSON.
 */
package jp.co.sollevan.nb.online.android.network.client;

import jp.co.sollevan.nb.online.android.network.BaseApiClient;
import jp.co.sollevan.nb.online.android.network.IApiRequests;
import jp.co.sollevan.nb.online.android.utility.GsonUtility;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class LoginApiClient extends BaseApiClient {

    private static LoginApiClient mLoginApiClient;

    private LoginApiClient() {
    }

    /**
     * Creates the client on the first call and returns the same one afterwards.
     */
    public static BaseApiClient getInstance() {
        if (mLoginApiClient == null) {
            mLoginApiClient = new LoginApiClient();
        }
        return mLoginApiClient;
    }

    @Override
    protected IApiRequests createRequestApi(OkHttpClient client) {
        // Setting the client before the converter makes no difference, because Retrofit.Builder
        // applies both when build() runs.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://sso.publisher.example")
                .client(client)
                .addConverterFactory(GsonConverterFactory.create(GsonUtility.getInstance()))
                .build();
        return retrofit.create(IApiRequests.class);
    }
}
