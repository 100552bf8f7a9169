package jp.co.sollevan.nb.online.android.network;

import java.util.HashMap;

import jp.co.sollevan.nb.online.android.entity.cookieregister.CookieRegisterResult;
import jp.co.sollevan.nb.online.android.entity.getapprhizomesetting.GetAppRhizomeSettingResult;
import jp.co.sollevan.nb.online.android.entity.getwebrhizomesetting.GetWebRhizomeSettingResult;
import jp.co.sollevan.nb.online.android.entity.laundering.LaunderingResult;
import jp.co.sollevan.nb.online.android.entity.login.loginResult;
import jp.co.sollevan.nb.online.android.entity.notificationconfigregister.notificationConfigRegisterResult;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;

/**
 * IApiRequests
 *
 */


public interface IApiRequests {

    /**
     * 洗替が必要しているどうかを取得する
     *
     */
    @FormUrlEncoded
    @POST("/api/v1?service_name=tokenIdLaundering")
    Call<LaunderingResult> laundering(
            @Header(ApiConst.PARAM_USER_AGENT) String userAgent,
            @Field(ApiConst.PARAM_DEVICE_TOKEN) String deviceToken,
            @Field(ApiConst.PARAM_PAYFLG) int payFlg,
            @Field(ApiConst.PARAM_APP_VERSION) String appVersion,
            @Field(ApiConst.PARAM_SYSTEM_ID) int systemId
    );

    /**
     * サーバにCookie登録
     *
     * @return CookieRegisterResult
     */
    @FormUrlEncoded
    @POST("/api/v1?service_name=cookieDataRegister")
    Call<CookieRegisterResult> cookieRegister(
            @Header(ApiConst.PARAM_USER_AGENT) String userAgent,
            @Field(ApiConst.PARAM_DEVICE_TOKEN) String deviceToken,
            @Field(ApiConst.PARAM_COOKIE_DATA) String cookieData,
            @Field(ApiConst.PARAM_SYSTEM_ID) int systemId
    );

    /**
     * ログインAPI
     * メールアドレスとパスワードを送信する
     *
     * @return loginResult
     */
    @Headers(value = {
            "Accept-Language: ja;q=0.7,en;q=0.3;charset=UTF-8",
            "Content-type: application/x-www-form-urlencoded;charset=UTF-8"
    })
    @FormUrlEncoded
    @POST("/api/front/login")
    Call<loginResult> login(
            @Header(ApiConst.PARAM_AUTHORIZATION) String authorization,
            @Header(ApiConst.PARAM_USER_AGENT) String userAgent,
            @Field(ApiConst.PARAM_MAIL) String mail,
            @Field(ApiConst.PARAM_PASS) String password,
            @Field(ApiConst.PARAM_ID) String productId
    );

    /**
     * tokenIdを送信して自動ログインする
     *
     * @return loginResult
     */
    @Headers(value = {
            "Accept-Language: ja;q=0.7,en;q=0.3;charset=UTF-8",
            "Content-type: application/x-www-form-urlencoded;charset=UTF-8"
    })
    @FormUrlEncoded
    @POST("/api/front/autologin")
    Call<loginResult> autoLogin(
            @Header(ApiConst.PARAM_AUTHORIZATION) String authorization,
            @Header(ApiConst.PARAM_USER_AGENT) String userAgent,
            @Field(ApiConst.PARAM_TOKEN_ID) String tokenId,
            @Field(ApiConst.PARAM_ID) String productId
    );

    /**
     * 通知設定取得API
     *
     * @return GetAppRhizomeSettingResult
     */
    @FormUrlEncoded
    @POST("/api/v1?service_name=notificationConfigReader")
    Call<GetAppRhizomeSettingResult> getAppRhisomeSetting(
            @Header(ApiConst.PARAM_USER_AGENT) String userAgent,
            @Field(ApiConst.PARAM_DEVICE_TOKEN) String deviceToken,
            @Field(ApiConst.PARAM_SYSTEM_ID) int systemId
    );

    /**
     * サーバに通知設定を登録する
     *
     * @return notificationConfigRegisterResult
     */

    @FormUrlEncoded
    @POST("/api/v1?service_name=notificationConfigRegister")
    Call<notificationConfigRegisterResult> notificationConfigRegister(
            @Header(ApiConst.PARAM_USER_AGENT) String userAgent,
            @Field(ApiConst.PARAM_DEVICE_TOKEN) String deviceToken,
            @Field(ApiConst.PARAM_NOTIFICATION_CONFIG) HashMap<String, String> notificationConfig,
            @Field(ApiConst.PARAM_SYSTEM_ID) int systemId
    );

    /**
     * Web通知設定取得API
     *
     * @return GetWebRhizomeSettingResult
     */
    @GET("/rhizome/api/nbapp/v2/notifications/status/get/")
    Call<GetWebRhizomeSettingResult> getWebRhisomeSetting(
            @Header(ApiConst.PARAM_COOKIE) String cookie,
            @Header(ApiConst.PARAM_USER_AGENT) String userAgent
    );
}
