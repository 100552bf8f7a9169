/*
 * Gives one shared client that creates IApiRequests on the publisher API host. JSON conversion
 * goes through the Gson instance from GsonUtility.
 */
package jp.co.sollevan.nb.online.android.network.client;

import jp.co.sollevan.nb.online.android.network.BaseApiClient;
import jp.co.sollevan.nb.online.android.network.IApiRequests;
import jp.co.sollevan.nb.online.android.utility.GsonUtility;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RhizomeSettingApiClient extends BaseApiClient{

    private static RhizomeSettingApiClient mRhizomeSettingApiClient;

    private RhizomeSettingApiClient() {
    }

    /**
     * The first call builds the instance, and every later call returns it unchanged.
     */
    public static BaseApiClient getInstance() {
        if (mRhizomeSettingApiClient == null) {
            mRhizomeSettingApiClient = new RhizomeSettingApiClient();
        }
        return mRhizomeSettingApiClient;
    }

    @Override
    protected IApiRequests createRequestApi(OkHttpClient client) {
        // Each call builds its own Retrofit from the caller's OkHttpClient, so the returned
        // interface is tied to that client.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://api.publisher.example")
                .addConverterFactory(GsonConverterFactory.create(GsonUtility.getInstance()))
                .client(client)
                .build();
        return retrofit.create(IApiRequests.class);
    }
}
