/*
 * Provides one shared client whose IApiRequests implementation targets a different host from the
 * publisher API host used by the other clients here. JSON is handled by the Gson instance from
 * GsonUtility.
 */
package jp.co.sollevan.nb.online.android.network.client;

import jp.co.sollevan.nb.online.android.network.BaseApiClient;
import jp.co.sollevan.nb.online.android.network.IApiRequests;
import jp.co.sollevan.nb.online.android.utility.GsonUtility;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class GetWebRhizomeSettingApiClient extends BaseApiClient{

    private static GetWebRhizomeSettingApiClient mWebRhizomeSettingApiClient;

    private GetWebRhizomeSettingApiClient() {
    }

    /**
     * The instance is created on the first call and reused after that.
     */
    public static BaseApiClient getInstance() {
        if (mWebRhizomeSettingApiClient == null) {
            mWebRhizomeSettingApiClient = new GetWebRhizomeSettingApiClient();
        }
        return mWebRhizomeSettingApiClient;
    }

    @Override
    protected IApiRequests createRequestApi(OkHttpClient client) {
        // The host is the only difference from the sibling clients. Requests built from
        // IApiRequests here resolve their relative paths against it.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://www.news.example")
                .addConverterFactory(GsonConverterFactory.create(GsonUtility.getInstance()))
                .client(client)
                .build();
        return retrofit.create(IApiRequests.class);
    }
}
