/*
 * Collects a mail address and password and runs a chained sign-in: a login request, then a loader,
 * then the laundering call, then cookie registration and navigation. login first tries the pay
 * service id (authority 1) and retries once with the free one (2) when the server answers error
 * code "110". On success it stores the member type, token and cookies and restarts the loader with
 * mFcmLoaderCallbacks. getDeviceToken then starts LaunderingFunction, whose outcome comes back
 * through launderingSuccess or launderingFailure. isDialogShowFlag gates every error dialog, so
 * none is shown while the fragment is paused.
 */
package jp.co.sollevan.nb.online.android.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.co.sollevan.nb.online.android.Constant;
import jp.co.sollevan.nb.online.android.CookieRegisterFunction;
import jp.co.sollevan.nb.online.android.CustomProgressDialog;
import jp.co.sollevan.nb.online.android.ILaunderingResult;
import jp.co.sollevan.nb.online.android.LaunderingFunction;
import jp.co.sollevan.nb.online.android.R;
import jp.co.sollevan.nb.online.android.dialog.BaseCreateAlertDialogFragment;
import jp.co.sollevan.nb.online.android.dialog.CreateAlertDialogFragment;
import jp.co.sollevan.nb.online.android.entity.laundering.LaunderingResult;
import jp.co.sollevan.nb.online.android.entity.login.loginResult;
import jp.co.sollevan.nb.online.android.fcm.FcmLoaderCallbacks;
import jp.co.sollevan.nb.online.android.network.BaseConnectionCallback;
import jp.co.sollevan.nb.online.android.network.IApiRequests;
import jp.co.sollevan.nb.online.android.network.IConnectionCallBack;
import jp.co.sollevan.nb.online.android.network.client.LoginApiClient;
import jp.co.sollevan.nb.online.android.utility.AppVersionUtility;
import jp.co.sollevan.nb.online.android.utility.ButtonUtility;
import jp.co.sollevan.nb.online.android.utility.CookieUtility;
import jp.co.sollevan.nb.online.android.utility.PreferencesUtility;
import jp.co.sollevan.nb.online.android.utility.Utility;

import retrofit2.Call;
import retrofit2.Response;

public class LoginFragment extends Fragment implements ILaunderingResult {

    private EditText mMailEdit;   //メールアドレス
    private EditText mPassEdit;   //パスワード
    /**
     * Always set to true in onViewCreated, and saved as the auto-login preference once the
     * laundering check passes.
     */
    private boolean mAutoLogin;   //自動ログイン
    private CustomProgressDialog mProgressDialog;
    private LaunderingFunction mLaundering;
    private CookieRegisterFunction mCookieDataRegister;
    private FcmLoaderCallbacks mFcmLoaderCallbacks;
    private PreferencesUtility mPreferences;
    private BaseCreateAlertDialogFragment mNetworkErrorDialog;      //エラーダイアログ
    private BaseCreateAlertDialogFragment mAuthErrorDialog;      //エラーダイアログ
    /**
     * True only between onResume and onPause, and checked before any error dialog is shown.
     */
    private boolean isDialogShowFlag;

    /**
     * The progress dialog is shown before the request because each later exit path dismisses it
     * only if it is showing.
     */
    private View.OnClickListener mClickListener = v -> {
        ButtonUtility.ButtonClick(v);
        mProgressDialog.show();
        login(1);
    };

    /**
     * Index 0 is the retry action handed to the network error dialog, and it restarts sign-in from
     * the pay service id. The second slot is left null.
     */
    private DialogInterface.OnClickListener[] mDialogClickListeners = {
            new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    mProgressDialog.show();
                    login(1);
                }
            },
            null
    };

    public LoginFragment() {
        super(R.layout.fragment_login_tab);
    }

    public static LoginFragment newInstance() {
        return new LoginFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        mMailEdit = view.findViewById(R.id.mailEdit);
        mPassEdit = view.findViewById(R.id.passEdit);
        mAutoLogin = true;

        // LaunderingFunction, CookieRegisterFunction and FcmLoaderCallbacks receive this fragment
        // as their ILaunderingResult callback target, so their results come back into the methods
        // below.
        mPreferences = new PreferencesUtility(getActivity().getApplicationContext());
        mProgressDialog = new CustomProgressDialog(getActivity());
        mFcmLoaderCallbacks = new FcmLoaderCallbacks(getActivity().getApplicationContext(), this);
        mLaundering = new LaunderingFunction(getActivity().getApplicationContext(), mPreferences, this);
        mCookieDataRegister = new CookieRegisterFunction(getActivity().getApplicationContext(), mPreferences, this);
        mNetworkErrorDialog = CreateAlertDialogFragment.networkErrorDialog(getActivity().getApplicationContext(), mDialogClickListeners);
        mAuthErrorDialog = CreateAlertDialogFragment.authErrorDialog(getActivity().getApplicationContext());
        // Non-cancelable, so the user can leave these dialogs only through their buttons.
        mNetworkErrorDialog.setCancelable(false);
        mAuthErrorDialog.setCancelable(false);

        super.onViewCreated(view, savedInstanceState);

        view.findViewById(R.id.loginButton).setOnClickListener(mClickListener);
        TextView forgot_Password = view.findViewById(R.id.forgot_Password);
        forgot_Password.setText(R.string.forgot_password);
        // The pattern is the whole link text, so the full label becomes one link, and the
        // transform filter replaces whatever matched with the fixed reset page.
        Linkify.addLinks(forgot_Password, Pattern.compile(getString(R.string.forgot_password)),
                "https://id.example/lounge/li/passwordreset", null, new Linkify.TransformFilter() {
                    @Override
                    public String transformUrl(Matcher match, String url) {
                        return "https://id.example/lounge/li/passwordreset";
                    }
                });
    }

    @Override
    public void onResume() {
        super.onResume();

        isDialogShowFlag = true;
    }

    @Override
    public void onPause() {
        super.onPause();

        // The flag is cleared first, and any added dialogs are dismissed, so nothing is shown or
        // left attached while the fragment is in the background.
        isDialogShowFlag = false;
        if (mNetworkErrorDialog.isAdded()) {
            mNetworkErrorDialog.dismiss();
        }
        if (mAuthErrorDialog.isAdded()) {
            mAuthErrorDialog.dismiss();
        }
    }

    /*
     * ログイン通信
     */
    private void login(int authority) {
        IApiRequests iApiRequests = LoginApiClient.getInstance().getIApiRequests();
        String user_agent = String.format(getString(R.string.user_agent), AppVersionUtility.getAppVersion(getActivity().getApplicationContext()));
        String serviceId = null;
        // Authority 1 selects the pay service id and 2 selects the free one, and any other value
        // leaves serviceId null. Example: login(1) gets a result other than "0" with errorCode
        // "110" and calls login(2). Because authority is then 2, a second rejection goes to the
        // auth error dialog instead of looping.
        switch (authority) {
            case 1:
                serviceId = getString(R.string.pay_target_serviceId);
                break;
            case 2:
                serviceId = getString(R.string.free_target_serviceId);
                break;
        }
        iApiRequests.login(Utility.createAuthorization("", ""), user_agent, mMailEdit.getText().toString(), mPassEdit.getText().toString(), serviceId).enqueue(new BaseConnectionCallback<>(getActivity().getApplicationContext(),
                new IConnectionCallBack<loginResult>() {
                    @Override
                    public void onBodyNotNullAction(Call<loginResult> call, Response<loginResult> response) {
                        // Result "0" is the only success value. The authority is stored as the
                        // member type that launderingSuccess reads later, and the progress dialog
                        // stays up while the loader step runs.
                        if(response.body().result.equals("0")) {
                            mPreferences.saveMemberInformation(authority);
                            mPreferences.saveTokenId(response.body().tokenId);
                            CookieUtility.makeCookie(response.body().cookie);
                            CookieUtility.makeNIdSerialCookie(response.body().nidSerial);
                            getActivity().getLoaderManager().restartLoader(LoginFragment.LoaderEnum.Laundering.getId(), null, mFcmLoaderCallbacks);
                        }else {
                            if(authority == 1 && response.body().errorCode.equals("110")) {
                                login(2);
                            }else {
                                // Any other rejection ends the attempt: the progress dialog
                                // closes, and the auth error dialog appears only while the
                                // fragment is resumed.
                                if (mProgressDialog.isShowing()) mProgressDialog.dismiss();
                                if (isDialogShowFlag) {
                                    mAuthErrorDialog.show(getActivity().getFragmentManager(), "auth_error");
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(Throwable t) {
                        loginFailure();
                    }
                }));
    }

    @Override
    public void getDeviceToken(String deviceToken) {
        mPreferences.saveDeviceToken(deviceToken);
        mLaundering.launderingCommunication();
    }

    @Override
    public void launderingSuccess(Response<LaunderingResult> response) {

        if (mProgressDialog.isShowing()) mProgressDialog.dismiss();
        // An error_chk of "0" is success. Any other value, including null, shows the network error
        // dialog, after dismissing an already added one so it is not added twice.
        if (TextUtils.equals(response.body().error_chk, "0")) {
            mCookieDataRegister.cookieDataRegisterCommunication();
            mPreferences.saveAutoLogin(mAutoLogin);
            mPreferences.saveDate(DateFormat.getDateInstance().format(new Date()));
            mPreferences.saveAppVersion("3.3.5");
            Constant.loginFlag = true;

            // A type-2 member has any stored start page cleared. After that, a type-1 member with
            // no start page opens StartPageActivity, and every other case opens WebViewActivity
            // with the task cleared. Example: type 2 with a saved URL clears it, then fails the
            // type-1 test and goes to WebViewActivity.
            if (mPreferences.loadMemberInformation() == 2 && !mPreferences.loadStartPageURL().isEmpty()) {
                mPreferences.saveStartPageURL("");
            }

            if (mPreferences.loadMemberInformation() == 1 && mPreferences.loadStartPageURL().isEmpty()) {
                startActivity(new Intent(getActivity().getApplicationContext(), StartPageActivity.class));
            } else {
                startActivity(new Intent(getActivity().getApplicationContext(), WebViewActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK));
            }
            // The host activity finishes in both branches, so back does not return to the login
            // screen.
            getActivity().finish();
        } else {
            if (mNetworkErrorDialog.isAdded()) {
                mNetworkErrorDialog.dismiss();
            }
            if (isDialogShowFlag) {
                mNetworkErrorDialog.show(getActivity().getFragmentManager(), "network_error");
            }
        }
    }

    @Override
    public void launderingFailure() {
        // This undoes what the successful login stored, dropping the token and emptying the
        // cookies, before the network error is shown.
        mPreferences.delTokenID();
        CookieUtility.setCookie(new ArrayList<>());
        loginFailure();
    }

    public void loginFailure()
    {
        if (mProgressDialog.isShowing()) mProgressDialog.dismiss();
        if (mNetworkErrorDialog.isAdded()) {
            mNetworkErrorDialog.dismiss();
        }
        //ダイアログ表示
        if (isDialogShowFlag) {
            // The show is posted to this thread's looper, so it runs after the current callback
            // returns and after the dismiss above.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    mNetworkErrorDialog.show(getActivity().getFragmentManager(), "network_error");
                }
            });
        }
    }

    /**
     * Laundering, with id 0, is the only constant. It is the loader id that login restarts.
     */
    private enum LoaderEnum {
        Laundering(0);

        private final int id;

        LoaderEnum(int id) {
            this.id = id;
        }

        public int getId() {
            return id;
        }
    }
}
