/*
 * Runs the laundering request and hands its outcome to the ILaunderingResult given at
 * construction. launderingCommunication builds the user agent, reads the device token and member
 * information from PusherPreferences-style storage in PreferencesUtility, and enqueues the call.
 * Retrofit runs the call asynchronously, so the result arrives later through launderingSuccess or
 * launderingFailure; this class never calls getDeviceToken.
 */
package jp.co.sollevan.nb.online.android;

import android.content.Context;

import jp.co.sollevan.nb.online.android.entity.laundering.LaunderingResult;
import jp.co.sollevan.nb.online.android.network.BaseConnectionCallback;
import jp.co.sollevan.nb.online.android.network.IConnectionCallBack;
import jp.co.sollevan.nb.online.android.network.client.LaunderingApiClient;
import jp.co.sollevan.nb.online.android.utility.AppVersionUtility;
import jp.co.sollevan.nb.online.android.utility.PreferencesUtility;

import retrofit2.Call;
import retrofit2.Response;

/**
 * ラウンダリング通信
 * Sends the stored device token with the member type and app version, and reports the result.
 */
public class LaunderingFunction {

    private Context mContext;
    private PreferencesUtility mPreferences;
    private ILaunderingResult mResult;

    public LaunderingFunction(Context context, PreferencesUtility preferences, ILaunderingResult result) {
        mContext = context;
        mPreferences = preferences;
        mResult = result;
    }

    public void launderingCommunication() {
        // The user_agent string resource is a format string whose placeholder receives the
        // versionName; it is "" when the package cannot be read.
        String userAgent = String.format(mContext.getString(R.string.user_agent), AppVersionUtility.getAppVersion(mContext));
        // The app version is sent twice, once inside the user agent and once as its own parameter.
        LaunderingApiClient.getInstance().getIApiRequests().laundering(userAgent, mPreferences.loadDeviceToken(),
                mPreferences.loadMemberInformation(), AppVersionUtility.getAppVersion(mContext), 1)
                .enqueue(new BaseConnectionCallback<>(mContext, new IConnectionCallBack<LaunderingResult>() {
                    @Override
                    public void onBodyNotNullAction(Call<LaunderingResult> call, Response<LaunderingResult> response) {
                        // Only responses that BaseConnectionCallback routes to onBodyNotNullAction
                        // reach the success path, so the response body here is not null.
                        mResult.launderingSuccess(response);
                    }

                    @Override
                    public void onFailure(Throwable throwable) {
                        mResult.launderingFailure();
                    }
                }));
    }
}
