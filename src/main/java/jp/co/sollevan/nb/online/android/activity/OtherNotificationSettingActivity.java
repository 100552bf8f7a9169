/*
 * Shows one switch for editorial notifications and saves its state as the ":opt_out_at" attribute
 * through Pusher. onCreate shows the progress dialog and fetches the current attributes to set the
 * switch. The register button shows the dialog again and saves "0" when the switch is on and "1"
 * when it is off. optOutAt keeps the value just sent so the save callback can act on it. A
 * successful save closes the screen, and a failed one shows a non-cancelable network error dialog
 * whose first button retries the save.
 */
package jp.co.sollevan.nb.online.android.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Switch;

import androidx.appcompat.app.AppCompatActivity;

import com.solvania.pusher.GetAttributesCallback;
import com.solvania.pusher.Pusher;
import com.solvania.pusher.PusherException;
import com.solvania.pusher.SaveAttributesCallback;

import java.util.HashMap;
import java.util.Map;

import jp.co.sollevan.nb.online.android.CustomProgressDialog;
import jp.co.sollevan.nb.online.android.NboApplication;
import jp.co.sollevan.nb.online.android.R;
import jp.co.sollevan.nb.online.android.ToolBarGenerator;
import jp.co.sollevan.nb.online.android.dialog.BaseCreateAlertDialogFragment;
import jp.co.sollevan.nb.online.android.dialog.CreateAlertDialogFragment;
import jp.co.sollevan.nb.online.android.utility.ButtonUtility;

// 各種通知設定Activity
public class OtherNotificationSettingActivity extends AppCompatActivity {

    private Switch notificationEditorialSwitch;
    private NboApplication nboApplication;
    private CustomProgressDialog mProgressDialog;
    private BaseCreateAlertDialogFragment mNetworkErrorDialog;      //エラーダイアログ
    /**
     * Written just before each save and read in that save's success callback.
     */
    String optOutAt = "";

    private View.OnClickListener mClickListener = v -> {
        ButtonUtility.ButtonClick(v);
        mProgressDialog.show();
        optOutRegister();
    };

    /**
     * Retry calls optOutRegister directly, and optOutRegister first dismisses this dialog.
     */
    private DialogInterface.OnClickListener[] mDialogClickListeners = {
            new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    optOutRegister();
                }
            },
            null
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_other_notification_setting);

        new ToolBarGenerator.Builder(getWindow().getDecorView().getRootView(), R.id.otherNotificationSettingToolbar)
                .setTitleText(getString(R.string.other_notification_setting_screen))
                .build()
                .generate();

        nboApplication = new NboApplication();

        notificationEditorialSwitch = findViewById(R.id.notification_from_editorial_switch);

        mProgressDialog = new CustomProgressDialog(this);
        mNetworkErrorDialog = CreateAlertDialogFragment.networkErrorDialog(getApplicationContext(), mDialogClickListeners);
        mNetworkErrorDialog.setCancelable(false);

        // The progress dialog stays up until the attribute fetch reports success or failure.
        mProgressDialog.show();
        getPtAttribute();

        findViewById(R.id.other_notification_register).setOnClickListener(mClickListener);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // An open error dialog is closed on leaving, as on the other screens.
        if (mNetworkErrorDialog.isAdded()) {
            mNetworkErrorDialog.dismiss();
        }
    }

    // Pt属性を取得
    private void getPtAttribute() {
        // The switch is on unless the fetched attributes hold an opt-out ("1"). A failed fetch
        // turns it off.
        Pusher.getAttributes(new GetAttributesCallback() {
            @Override
            public void onSuccess(final Map<String, Object> attributes) {
               // A missing key gives null, which is not "1", so the switch is on by default.
               notificationEditorialSwitch.setChecked(!"1".equals(attributes.get(":opt_out_at")));
               if (mProgressDialog.isShowing()) mProgressDialog.dismiss();
            }
            @Override
            public void onFailure(PusherException exception) {
                notificationEditorialSwitch.setChecked(false);
                if (mProgressDialog.isShowing()) mProgressDialog.dismiss();
            }
        });
    }

    private void optOutRegister() {
        // executePendingTransactions forces the dismissal through at once, so the dialog is no
        // longer attached if a later failure shows it again.
        if (mNetworkErrorDialog.isAdded()) {
            mNetworkErrorDialog.dismiss();
            getFragmentManager().executePendingTransactions();
        }
        Map<String, Object> attributes = new HashMap<>();

        // Example: the switch on gives "0" (not opted out), and the switch off gives "1".
        optOutAt = notificationEditorialSwitch.isChecked() ? "0" : "1";

        attributes.put(":opt_out_at", optOutAt);
        Pusher.saveAttributes(attributes, new SaveAttributesCallback() {
            @Override
            public void onSuccess(Map attributes) {
                if (optOutAt == "0") {
                    nboApplication.onCreate();
                }
                if (mProgressDialog.isShowing()) mProgressDialog.dismiss();
                finish();
            }

            @Override
            public void onFailure(PusherException exception) {
                // A failure leaves the screen open so the user can retry from the dialog.
                if (mProgressDialog.isShowing()) mProgressDialog.dismiss();
                mNetworkErrorDialog.show(getFragmentManager(), "network_error");
            }
        });
    }
}
