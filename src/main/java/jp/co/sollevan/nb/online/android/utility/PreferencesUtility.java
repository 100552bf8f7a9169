/*
 * Wraps one private SharedPreferences file named after the app package. It exposes typed save and
 * load pairs for the auto-login flag, token ID, device token, date, member information, start page
 * and app version. Each public method calls a private helper with a fixed key, so a value saved by
 * one method is read back only through its matching load method.
 */
package jp.co.sollevan.nb.online.android.utility;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferencesUtility {

    private static final String START_PAGE = "start_page";
    private static final String MEMBER_INFORMATION = "member_information";
    private static final String DAY = "day";
    private static final String AUTO_LOGIN = "auto_login";
    private static final String TOKEN_ID = "token_id";
    private static final String DEVICE_TOKEN = "device_token";
    private static final String APP_VERSION = "app_version";
    private SharedPreferences mPreferences;

    public PreferencesUtility(Context context) {
        // The file name depends only on the package name, so every PreferencesUtility in the app
        // reads and writes the same stored values.
        mPreferences = context.getSharedPreferences(
                context.getPackageName() + ".pref", Context.MODE_PRIVATE);
    }

    private void saveString(String param, String value) {
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putString(param, value);
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // load right after a save already sees the new value. It reports no write failure.
        editor.apply();
    }

    private void saveBoolean(String param, boolean autoLogin) {
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putBoolean(param, autoLogin);
        editor.apply();
    }

    private void saveInt(String param, int value) {
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putInt(param, value);
        editor.apply();
    }

    private String loadString(String param) {
        // A missing key reads as an empty string, which is what loadTokenId returns after
        // delTokenID.
        return mPreferences.getString(param, "");
    }

    private boolean loadBoolean(String param) {
        // A missing boolean reads as true, so loadAutoLogin reports auto login as on until
        // saveAutoLogin(false) is stored.
        return mPreferences.getBoolean(param, true);
    }

    private int loadInt(String param) {
        // A missing int reads as 0, so loadMemberInformation cannot tell a saved 0 from a value
        // never saved.
        return mPreferences.getInt(param, 0);
    }

    private void delParam(String param){
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.remove(param);
        editor.apply();
    }

    public void saveAutoLogin(boolean autoLogin){
        saveBoolean(AUTO_LOGIN, autoLogin);
    }

    public void saveTokenId(String tokenId){
        saveString(TOKEN_ID, tokenId);
    }

    public void saveDeviceToken(String deviceToken){
        saveString(DEVICE_TOKEN, deviceToken);
    }

    public void saveDate(String date){
        saveString(DAY, date);
    }

    public void saveMemberInformation(int memberInformation){
        saveInt(MEMBER_INFORMATION, memberInformation);
    }

    public void saveStartPageURL(String url){
        saveString(START_PAGE, url);
    }

    public void saveAppVersion(String appVersion){
        saveString(APP_VERSION, appVersion);
    }

    public boolean loadAutoLogin(){
        return loadBoolean(AUTO_LOGIN);
    }

    public String loadTokenId(){
        return loadString(TOKEN_ID);
    }

    public String loadDeviceToken(){
        return loadString(DEVICE_TOKEN);
    }

    public String loadDate(){
        return loadString(DAY);
    }

    public int loadMemberInformation(){
        return loadInt(MEMBER_INFORMATION);
    }

    public String loadStartPageURL(){
        return loadString(START_PAGE);
    }

    public String loadAppVersion(){
        return loadString(APP_VERSION);
    }

    /**
     * Removes the key rather than storing an empty value, so later loads fall back to the default.
     */
    public void delTokenID() {
        delParam(TOKEN_ID);
    }
}
