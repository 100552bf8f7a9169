/*
 * Builds an AlertDialog inside a DialogFragment from a DialogItem. createDialog builds the item,
 * stores it in the fragment arguments through newInstance, then applies the dialog type to the
 * fragment itself. Later, onCreateDialog reads the item back and sets the title, message, an
 * optional inflated layout and up to three buttons on an AlertDialog.Builder.
 */
package jp.co.sollevan.nb.online.android.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

public class BaseCreateAlertDialogFragment extends DialogFragment {

    /**
     * Dialogのタイプ
     */
    public static final int DIALOG_TYPE_NOMAL = 0;
    /**
     * Makes createDialog call setCancelable(false), so the back key and touches outside do not
     * close the dialog; any other type value leaves the fragment cancelable.
     */
    public static final int DIALOG_TYPE_NOT_CANSEL = 1;

    /**
     * The item goes into the arguments rather than constructor fields because the framework
     * recreates fragments through the no-argument constructor and restores only their arguments.
     */
    private static BaseCreateAlertDialogFragment newInstance(DialogItem.DialogItemBuilder dialogItemBuilder) {

        DialogItem dialogItem = dialogItemBuilder.build();

        BaseCreateAlertDialogFragment frag = new BaseCreateAlertDialogFragment();
        // Bundleクラスに表示内容をセット
        Bundle args = new Bundle();
        // セットしたいDataと紐づけるKey、Dataの順に設定
        args.putSerializable(DialogItem.class.getName(), dialogItem);
        frag.setArguments(args);

        return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // 受け取った引数よりダイアログを構成する値のまとまりを抽出
        DialogItem dialogItem =  (DialogItem) getArguments().getSerializable(DialogItem.class.getName());

        // If no item is stored under the key, an empty dialog with no title, message or buttons is
        // shown.
        if (dialogItem == null) {
            return  new AlertDialog.Builder( getActivity() )
                    .create();
        }

        // ダイアログを構成する値を定義
        String title = dialogItem.getTitle();
        String message = dialogItem.getMessage();
        int dialogType = dialogItem.getDialogType();
        int viewId = dialogItem.getViewId();
        DialogBtnItem dialogBtnItem = dialogItem.getDialogBtnItem();

        // ダイアログのViewエリアを設定する場合viewIdよりViewを作成する
        View dialogView = null;
        // Zero means no custom view; layout resource ids are never zero.
        if (viewId != DialogItem.VIEW_ID_INIT_VALUE) {
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with no parent, so the root element's layout parameters are not applied.
            dialogView = inflater.inflate(viewId, null);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder( getActivity() );

        // タイトルとメッセージを設定
        if (!TextUtils.isEmpty(title)) builder.setTitle(title);
        if (!TextUtils.isEmpty(message)) builder.setMessage(message);

        // Viewエリアを設定
        if (dialogView != null) builder.setView(dialogView);

        // ダイアログのタイプ別で設定する場合の設定
        dialogBuilderSetting(dialogType);

        // ボタンを設定
        if (dialogBtnItem != null) addBtn(builder, dialogBtnItem.getTextList(), dialogBtnItem.getListenerList());

        return builder.create();
    }

    /**
     * ダイアログのタイプ別で設定
     */
    private void dialogBuilderSetting(int dialogType) {
    }

    /**
     * ダイアログ設定（ダイアログ作成後に呼ぶ）
     */
    private static void dialogSetting(DialogFragment dialog, int dialogType) {

        switch (dialogType) {
            case DIALOG_TYPE_NOT_CANSEL:
                dialog.setCancelable(false);
                break;
        }

    }

    /**
     * ボタンを設定
     */
    private void addBtn(AlertDialog.Builder builder, String[] btnTextList, DialogInterface.OnClickListener[] btnListenerList) {

        // Text and listener arrays are paired by index. If their lengths differ, or the length is
        // zero or above three, no buttons are added. A null listener gives a button that only
        // closes the dialog.
        if (btnTextList.length != btnListenerList.length) return;

        if (btnTextList.length == 1) {
            // ボタンが1つの場合
            builder.setPositiveButton(btnTextList[0], btnListenerList[0]);
        }
        if (btnTextList.length == 2) {
            // ボタンが2つの場合
            builder.setPositiveButton(btnTextList[0], btnListenerList[0]);
            builder.setNegativeButton(btnTextList[1], btnListenerList[1]);
        }
        // Example: {"Yes","Later","No"} puts Yes on the positive button, Later on the neutral
        // button and No on the negative button.
        if (btnTextList.length == 3) {
            // ボタンが3つの場合
            builder.setPositiveButton(btnTextList[0], btnListenerList[0]);
            builder.setNeutralButton(btnTextList[1], btnListenerList[1]);
            builder.setNegativeButton(btnTextList[2], btnListenerList[2]);
        }
    }

    /**
     * Calls build twice, once inside newInstance and once here; the builder does not change in
     * between, so the type read here matches the stored item.
     */
    static BaseCreateAlertDialogFragment createDialog(DialogItem.DialogItemBuilder dialogItemBuilder) {

        // ダイアログ作成
        BaseCreateAlertDialogFragment dialog = newInstance(dialogItemBuilder);

        // ダイアログタイプを取得
        int dialogType = dialogItemBuilder.build().getDialogType();

        // ダイアログ設定
        dialogSetting(dialog, dialogType);

        return dialog;
    }

}
