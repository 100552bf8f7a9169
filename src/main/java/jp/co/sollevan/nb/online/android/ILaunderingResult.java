package jp.co.sollevan.nb.online.android;

import jp.co.sollevan.nb.online.android.entity.laundering.LaunderingResult;

import retrofit2.Response;

/**
 * Receives the steps of the laundering flow: the FCM device token, then the laundering result.
 */
public interface ILaunderingResult {

    /**
     * FCMのデバイストークン取得後
     */
    void getDeviceToken(String token);

    /**
     * ラウンダリング通信の成功
     */
    void launderingSuccess(Response<LaunderingResult> response);

    /**
     * ラウンダリング通信の失敗
     */
    void launderingFailure();
}
