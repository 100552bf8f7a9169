/*
 * Ready-made dialogs for fixed messages. Each one reads its message and button labels from string
 * resources, pairs them with listeners in a DialogBtnItem and passes them to createDialogNomal, so
 * every one is cancelable and has no title and no custom view. Listener arrays from callers must
 * match the button count, because addBtn drops all buttons when the lengths differ.
 */
package jp.co.sollevan.nb.online.android.dialog;

import android.content.Context;
import android.content.DialogInterface;

import jp.co.sollevan.nb.online.android.R;

public class CreateAlertDialogFragment extends CommonCreateAlertDialogFragment {

    /**
     * 認証エラーダイアログ（ボタンは１つ）
     */
    public static BaseCreateAlertDialogFragment authErrorDialog(Context context) {

        String message = context.getString(R.string.auth_error_dialog_message);

        String[] buttonText = {
                context.getString(R.string.auth_error_dialog_positive_button)
        };
        // A null listener leaves a button that just closes the dialog.
        DialogInterface.OnClickListener[] buttonListner = {
                null
        };

        DialogBtnItem dialogBtnItem = new DialogBtnItem(buttonText, buttonListner);

        // ダイアログ作成
        BaseCreateAlertDialogFragment dialog = CreateAlertDialogFragment.createDialogNomal(message,
                dialogBtnItem
                );

        return dialog;
    }



    /**
     * ネットワークエラーダイアログ（ボタンは２つ）
     */

    public static BaseCreateAlertDialogFragment networkErrorDialog(Context context,
                                                                   final DialogInterface.OnClickListener[] buttonListner) {

        String message = context.getString(R.string.network_error_dialog_message);

        String[] buttonText = {
                context.getString(R.string.network_error_dialog_positive_button),
                context.getString(R.string.network_error_dialog_negative_button)
        };

        // buttonListner must have two entries, positive first and then negative. For example, {a,
        // b} sends a positive click to a and a negative click to b. A one-entry array fails the
        // length check in addBtn, and no buttons appear.
        DialogBtnItem dialogBtnItem = new DialogBtnItem(buttonText, buttonListner);

        // ダイアログ作成
        BaseCreateAlertDialogFragment dialog = CreateAlertDialogFragment.createDialogNomal(message,
                dialogBtnItem
                );

        return dialog;
    }

    /**
     * スプラッシュ画面に表示されるネットワークエラーダイアログ（ボタンは１つ）
     */

    public static BaseCreateAlertDialogFragment splashNetworkErrorDialog(Context context,
                                                                         DialogInterface.OnClickListener[] buttonListner) {

        // Uses the same message and positive label as networkErrorDialog, but has no negative
        // button.
        String message = context.getString(R.string.network_error_dialog_message);

        String[] buttonText = {
                context.getString(R.string.network_error_dialog_positive_button)
        };

        // buttonListner must hold exactly one entry, for the positive button; any other length
        // gives a dialog with no buttons.
        DialogBtnItem dialogBtnItem = new DialogBtnItem(buttonText, buttonListner);

        // ダイアログ作成
        BaseCreateAlertDialogFragment dialog = CreateAlertDialogFragment.createDialogNomal(message,
                dialogBtnItem
                );

        return dialog;
    }


    /**
     * アプリ終了ダイアログ（ボタンは２つ）
     */

    public static BaseCreateAlertDialogFragment appFinishDialog(Context context,
                                                                final DialogInterface.OnClickListener buttonListner) {

        String message = context.getString(R.string.app_finish_dialog_message);

        String[] buttonText = {
                context.getString(R.string.app_finish_dialog_positive_button),
                context.getString(R.string.app_finish_dialog_negative_button)
        };
        // The caller's listener goes on the positive button; the negative button gets null and
        // only closes the dialog.
        DialogInterface.OnClickListener[] dialogBtn = {
                buttonListner,
                null
        };

        DialogBtnItem dialogBtnItem = new DialogBtnItem(buttonText, dialogBtn);

        // ダイアログ作成
        BaseCreateAlertDialogFragment dialog = CreateAlertDialogFragment.createDialogNomal(message,
                dialogBtnItem);

        return dialog;
    }

    /**
     * ブラウザダイアログ（ボタンは２つ）
     */
    public static BaseCreateAlertDialogFragment browserDialog(Context context,
                                                              DialogInterface.OnClickListener[] buttonListner) {

        String message = context.getString(R.string.browser_dialog_message);

        String[] buttonText = {
                context.getString(R.string.browser_dialog_positive_button),
                context.getString(R.string.browser_dialog_negative_button)
        };

        // As with networkErrorDialog, buttonListner needs two entries, in positive then negative
        // order.
        DialogBtnItem dialogBtnItem = new DialogBtnItem(buttonText, buttonListner);

        // ダイアログ作成
        BaseCreateAlertDialogFragment dialog = CreateAlertDialogFragment.createDialogNomal(message,
                dialogBtnItem);
        return dialog;
    }

}
