package jp.co.sollevan.nb.online.android;

import android.content.Context;
import android.util.Log;

import jp.co.sollevan.nb.online.android.entity.cookieregister.CookieRegisterResult;
import jp.co.sollevan.nb.online.android.network.BaseConnectionCallback;
import jp.co.sollevan.nb.online.android.network.IConnectionCallBack;
import jp.co.sollevan.nb.online.android.network.client.CookieRegisterApiClient;
import jp.co.sollevan.nb.online.android.utility.AppVersionUtility;
import jp.co.sollevan.nb.online.android.utility.CookieUtility;
import jp.co.sollevan.nb.online.android.utility.PreferencesUtility;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Cookie登録通信
 * Registers the login cookies for the stored device token. The caller has already left the screen
 * when the answer comes, so the outcome is only logged and never undoes the login.
 */
public class CookieRegisterFunction {

    private Context mContext;
    private PreferencesUtility mPreferences;

    // The callers hand in their ILaunderingResult too; nothing here reports to it.
    public CookieRegisterFunction(Context context, PreferencesUtility preferences, ILaunderingResult result) {
        mContext = context;
        mPreferences = preferences;
    }

    public void cookieDataRegisterCommunication() {
        String userAgent = String.format(mContext.getString(R.string.user_agent), AppVersionUtility.getAppVersion(mContext));
        CookieRegisterApiClient.getInstance().getIApiRequests().cookieRegister(userAgent, mPreferences.loadDeviceToken(),
                CookieUtility.getDBRegisterCookie(), 1)
                .enqueue(new BaseConnectionCallback<>(mContext, new IConnectionCallBack<CookieRegisterResult>() {
                    @Override
                    public void onBodyNotNullAction(Call<CookieRegisterResult> call, Response<CookieRegisterResult> response) {
                        Log.d("cookieRegister::", String.valueOf(response.body().error_chk));
                    }

                    @Override
                    public void onFailure(Throwable throwable) {
                        Log.d("cookieRegister::", "failure because " + throwable);
                    }
                }));
    }
}
