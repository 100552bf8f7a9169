/*
 * Adapts Retrofit callbacks to IConnectionCallBack. Transport failures pass straight to onFailure,
 * while each response first goes through BaseApiClient.commonStatusCodeAction with its status
 * code.
 */
package jp.co.sollevan.nb.online.android.network;

import android.content.Context;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BaseConnectionCallback<T> implements Callback<T> {

    private IConnectionCallBack<T> mIConnectionCallBack;

    private Context mContext;

    public BaseConnectionCallback(final Context context, final IConnectionCallBack<T> iConnectionCallBack) {
        super();
        mContext = context;
        mIConnectionCallBack = iConnectionCallBack;
    }

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        int status = response.code();
        // If this check returns false, or the body is null, the listener gets no callback at all
        // for that response.
        if (BaseApiClient.commonStatusCodeAction(mContext, status)) {
            if (response.body() != null) {
                mIConnectionCallBack.onBodyNotNullAction(call, response);
            }
        }
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        mIConnectionCallBack.onFailure(t);
    }
}
