package jp.co.sollevan.nb.online.android.network;

import retrofit2.Call;
import retrofit2.Response;

/**
 * IConnectionCallBack
 */
@SuppressWarnings("unused")
public interface IConnectionCallBack<T> {

    /**
     * 成功のレスポンスを受け取るとき
     */
    void onBodyNotNullAction(Call<T> call, Response<T> response);

    /**
     * 失敗のレスポンスを受け取るとき
     */
    void onFailure(Throwable throwable);
}
