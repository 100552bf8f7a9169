/*
 * Shows eleven notification category switches and saves them. onCreate shows a progress dialog and
 * requests the web-side setting with the login cookie. On code "200" it disables switches 08 to 10
 * where that setting is "false", then requests the app-side setting by device token and sets each
 * switch from it. Any other code opens WebViewActivity on a fixed page and closes this screen. The
 * register button, or the retry button of the shared network error dialog, sends every switch as a
 * quoted "1" or "0" and closes the screen once the server answers.
 */
package jp.co.sollevan.nb.online.android.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Switch;

import androidx.appcompat.app.AppCompatActivity;

import java.util.HashMap;

import jp.co.sollevan.nb.online.android.Constant;
import jp.co.sollevan.nb.online.android.CustomProgressDialog;
import jp.co.sollevan.nb.online.android.R;
import jp.co.sollevan.nb.online.android.ToolBarGenerator;
import jp.co.sollevan.nb.online.android.dialog.BaseCreateAlertDialogFragment;
import jp.co.sollevan.nb.online.android.dialog.CreateAlertDialogFragment;
import jp.co.sollevan.nb.online.android.entity.getapprhizomesetting.GetAppRhizomeSettingResult;
import jp.co.sollevan.nb.online.android.entity.getwebrhizomesetting.GetWebRhizomeSettingResult;
import jp.co.sollevan.nb.online.android.entity.notificationconfigregister.notificationConfigRegisterResult;
import jp.co.sollevan.nb.online.android.network.BaseConnectionCallback;
import jp.co.sollevan.nb.online.android.network.IConnectionCallBack;
import jp.co.sollevan.nb.online.android.network.client.GetAppRhizomeSettingApiClient;
import jp.co.sollevan.nb.online.android.network.client.GetWebRhizomeSettingApiClient;
import jp.co.sollevan.nb.online.android.network.client.RhizomeSettingApiClient;
import jp.co.sollevan.nb.online.android.utility.AppVersionUtility;
import jp.co.sollevan.nb.online.android.utility.ButtonUtility;
import jp.co.sollevan.nb.online.android.utility.CookieUtility;
import jp.co.sollevan.nb.online.android.utility.PreferencesUtility;
import jp.co.sollevan.nb.online.android.utility.Utility;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Rhizomeの設定
 */

public class RhizomeSettingActivity extends AppCompatActivity {

    /**
     * One switch per category: 01 to 04 and 07 to 13. Each is read from the field with the same
     * number in the app-side result and written under the same number in register.
     */
    private Switch inf01Switch;
    private Switch inf02Switch;
    private Switch inf03Switch;
    private Switch inf04Switch;
    private Switch inf07Switch;
    private Switch inf08Switch;
    private Switch inf09Switch;
    private Switch inf10Switch;
    private Switch inf11Switch;
    private Switch inf12Switch;
    private Switch inf13Switch;
    /**
     * Gives the device token used for both the app-side read and the register request.
     */
    private PreferencesUtility mPreferences;
    private CustomProgressDialog mProgressDialog;
    /**
     * One dialog fragment, reused for every failure in this screen. It is made non-cancelable in
     * onCreate, so it closes only through its buttons or onPause.
     */
    private BaseCreateAlertDialogFragment mNetworkErrorDialog;
    /**
     * Register button: runs the shared ButtonUtility.ButtonClick step on the view, then sends the
     * current switch states.
     */
    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            ButtonUtility.ButtonClick(view);
            register();
        }
    };
    /**
     * Listeners handed to the error dialog. The first reruns register, so retrying after an
     * offline check or a failed send rebuilds the map from the switches as they stand. The second
     * slot is null.
     */
    private DialogInterface.OnClickListener[] mDialogClickListeners = new DialogInterface.OnClickListener[]{new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            register();
        }
    }, null};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rhizome_setting);
        new ToolBarGenerator.Builder(getWindow().getDecorView().getRootView(), R.id.rhizomeSettingToolbar).setTitleText(getString(R.string.rhizome_setting_screen)).build().generate();
        mPreferences = new PreferencesUtility(getApplicationContext());
        inf01Switch = findViewById(R.id.inf_cate01);
        inf02Switch = findViewById(R.id.inf_cate02);
        inf03Switch = findViewById(R.id.inf_cate03);
        inf04Switch = findViewById(R.id.inf_cate04);
        inf07Switch = findViewById(R.id.inf_cate07);
        inf08Switch = findViewById(R.id.inf_cate08);
        inf09Switch = findViewById(R.id.inf_cate09);
        inf10Switch = findViewById(R.id.inf_cate10);
        inf11Switch = findViewById(R.id.inf_cate11);
        inf12Switch = findViewById(R.id.inf_cate12);
        inf13Switch = findViewById(R.id.inf_cate13);
        mProgressDialog = new CustomProgressDialog(this);
        // The same fragment serves failures of both reads in onCreate and of register, so every
        // retry goes to register.
        mNetworkErrorDialog = CreateAlertDialogFragment.networkErrorDialog(getApplicationContext(), mDialogClickListeners);
        mNetworkErrorDialog.setCancelable(false);
        mProgressDialog.show();
        // The user agent is the string resource filled with the app version. register builds the
        // same value again for its request.
        String strUserAgent = String.format(getString(R.string.user_agent), AppVersionUtility.getAppVersion(getApplicationContext()));
        // The first request carries the login cookie. The app-side request is nested inside its
        // success path, so it starts only after the web check has answered.
        GetWebRhizomeSettingApiClient.getInstance().getIApiRequests().getWebRhisomeSetting(CookieUtility.getLoginCookie(), strUserAgent).enqueue(new BaseConnectionCallback<>(RhizomeSettingActivity.this, new IConnectionCallBack<GetWebRhizomeSettingResult>() {
            @Override
            public void onFailure(Throwable t) {
                // On a failed web read the progress dialog is closed and the error dialog shown,
                // then the screen finishes.
                if (mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
                mNetworkErrorDialog.show(getFragmentManager(), "network_error");
                finish();
            }

            @Override
            public void onBodyNotNullAction(Call<GetWebRhizomeSettingResult> call, Response<GetWebRhizomeSettingResult> response) {
                // Only code "200" goes on to load the switches. Any other code, even with a body,
                // takes the else branch and leaves this screen.
                if (response.body().code.equals("200")) {
                    // Only the exact string "false" disables a switch. Any other value, or null,
                    // leaves it enabled, because equals is called on the literal. A disabled
                    // switch keeps its checked state, and register still sends it.
                    if ("false".equals(response.body().response.inf_cate.inf_cate08)) {
                        inf08Switch.setEnabled(false);
                    }
                    if ("false".equals(response.body().response.inf_cate.inf_cate09)) {
                        inf09Switch.setEnabled(false);
                    }
                    if ("false".equals(response.body().response.inf_cate.inf_cate10)) {
                        inf10Switch.setEnabled(false);
                    }
                    // Unlike the outer call, this callback is given the application context rather
                    // than the activity.
                    GetAppRhizomeSettingApiClient.getInstance().getIApiRequests().getAppRhisomeSetting(strUserAgent, mPreferences.loadDeviceToken(), 1).enqueue(new BaseConnectionCallback<>(getApplicationContext(), new IConnectionCallBack<GetAppRhizomeSettingResult>() {
                        @Override
                        public void onFailure(Throwable t) {
                            // On a failed app-side read the screen closes the same way as on a
                            // failed web read.
                            if (mProgressDialog.isShowing()) {
                                mProgressDialog.dismiss();
                            }
                            mNetworkErrorDialog.show(getFragmentManager(), "network_error");
                            finish();
                        }

                        @Override
                        public void onBodyNotNullAction(Call<GetAppRhizomeSettingResult> call, Response<GetAppRhizomeSettingResult> response) {
                            // The progress dialog closes only once the switch states are here, so
                            // no register can send the defaults in their place.
                            if (mProgressDialog.isShowing()) {
                                mProgressDialog.dismiss();
                            }
                            // Only the value 1 checks a switch, and anything else clears it. For
                            // example, notification_config_07 equal to 0 or 2 leaves inf07Switch
                            // off.
                            if (response.body().notification_config_01 == 1) {
                                inf01Switch.setChecked(true);
                            } else {
                                inf01Switch.setChecked(false);
                            }
                            if (response.body().notification_config_02 == 1) {
                                inf02Switch.setChecked(true);
                            } else {
                                inf02Switch.setChecked(false);
                            }
                            if (response.body().notification_config_03 == 1) {
                                inf03Switch.setChecked(true);
                            } else {
                                inf03Switch.setChecked(false);
                            }
                            if (response.body().notification_config_04 == 1) {
                                inf04Switch.setChecked(true);
                            } else {
                                inf04Switch.setChecked(false);
                            }
                            if (response.body().notification_config_07 == 1) {
                                inf07Switch.setChecked(true);
                            } else {
                                inf07Switch.setChecked(false);
                            }
                            if (response.body().notification_config_08 == 1) {
                                inf08Switch.setChecked(true);
                            } else {
                                inf08Switch.setChecked(false);
                            }
                            if (response.body().notification_config_09 == 1) {
                                inf09Switch.setChecked(true);
                            } else {
                                inf09Switch.setChecked(false);
                            }
                            if (response.body().notification_config_10 == 1) {
                                inf10Switch.setChecked(true);
                            } else {
                                inf10Switch.setChecked(false);
                            }
                            if (response.body().notification_config_11 == 1) {
                                inf11Switch.setChecked(true);
                            } else {
                                inf11Switch.setChecked(false);
                            }
                            if (response.body().notification_config_12 == 1) {
                                inf12Switch.setChecked(true);
                            } else {
                                inf12Switch.setChecked(false);
                            }
                            if (response.body().notification_config_13 == 1) {
                                inf13Switch.setChecked(true);
                            } else {
                                inf13Switch.setChecked(false);
                            }
                        }
                    }));
                } else {
                    // Fallback for a non-200 code: the progress dialog is closed and
                    // Constant.pushUrl is set to a fixed page. WebViewActivity is then started and
                    // this screen finishes.
                    if (mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                    }
                    Constant.pushUrl = "https://news.example/atcl/gen/19/00062/072000017/";
                    startActivity(new Intent(getApplicationContext(), WebViewActivity.class));
                    finish();
                }
            }
        }));
        // The register listener is attached straight away, before either request has answered.
        findViewById(R.id.setting_register).setOnClickListener(mClickListener);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // An open error dialog is closed on leaving, as on the other screens.
        if (mNetworkErrorDialog.isAdded()) {
            mNetworkErrorDialog.dismiss();
        }
    }

    /**
     * Sends all eleven switch states for this device. If an error dialog is open, it is closed
     * first. When offline, it only shows the error dialog. On a failed send the dialog is shown
     * again, and its retry button calls this method once more.
     */
    private void register() {
        String userAgent = String.format(getString(R.string.user_agent), AppVersionUtility.getAppVersion(getApplicationContext()));
        // A dialog fragment that is still added cannot be shown again, so any open one is closed,
        // at once, before the check below may reopen it.
        if (mNetworkErrorDialog.isAdded()) {
            mNetworkErrorDialog.dismiss();
            getFragmentManager().executePendingTransactions();
        }
        // The network check comes before the map is built, so no request is queued while offline.
        if (!Utility.netWorkCheck(this)) {
            mNetworkErrorDialog.show(getFragmentManager(), "network_error");
            return;
        }
        // Both keys and values carry literal double quotes. A checked inf07Switch gives the entry
        // "\"07\"" to "\"1\"", and an unchecked one gives "\"07\"" to "\"0\"". All eleven keys are
        // always present.
        HashMap<String, String> map = new HashMap<>();
        if (inf01Switch.isChecked()) {
            map.put("\"01\"", "\"1\"");
        } else {
            map.put("\"01\"", "\"0\"");
        }
        if (inf02Switch.isChecked()) {
            map.put("\"02\"", "\"1\"");
        } else {
            map.put("\"02\"", "\"0\"");
        }
        if (inf03Switch.isChecked()) {
            map.put("\"03\"", "\"1\"");
        } else {
            map.put("\"03\"", "\"0\"");
        }
        if (inf04Switch.isChecked()) {
            map.put("\"04\"", "\"1\"");
        } else {
            map.put("\"04\"", "\"0\"");
        }
        if (inf07Switch.isChecked()) {
            map.put("\"07\"", "\"1\"");
        } else {
            map.put("\"07\"", "\"0\"");
        }
        if (inf08Switch.isChecked()) {
            map.put("\"08\"", "\"1\"");
        } else {
            map.put("\"08\"", "\"0\"");
        }
        if (inf09Switch.isChecked()) {
            map.put("\"09\"", "\"1\"");
        } else {
            map.put("\"09\"", "\"0\"");
        }
        if (inf10Switch.isChecked()) {
            map.put("\"10\"", "\"1\"");
        } else {
            map.put("\"10\"", "\"0\"");
        }
        if (inf11Switch.isChecked()) {
            map.put("\"11\"", "\"1\"");
        } else {
            map.put("\"11\"", "\"0\"");
        }
        if (inf12Switch.isChecked()) {
            map.put("\"12\"", "\"1\"");
        } else {
            map.put("\"12\"", "\"0\"");
        }
        if (inf13Switch.isChecked()) {
            map.put("\"13\"", "\"1\"");
        } else {
            map.put("\"13\"", "\"0\"");
        }
        // The request sends the user agent, the device token, the map and the constant 1.
        RhizomeSettingApiClient.getInstance().getIApiRequests().notificationConfigRegister(userAgent, mPreferences.loadDeviceToken(), map, 1).enqueue(new BaseConnectionCallback<>(this, new IConnectionCallBack<notificationConfigRegisterResult>() {
            @Override
            public void onFailure(Throwable t) {
                // A failed send keeps the screen open and shows the error dialog, whose retry
                // button calls register.
                mNetworkErrorDialog.show(getFragmentManager(), "network_error");
            }

            @Override
            public void onBodyNotNullAction(Call<notificationConfigRegisterResult> call, Response<notificationConfigRegisterResult> response) {
                // Any answer with a body closes the screen. Its contents are not checked.
                finish();
            }
        }));
    }
}
