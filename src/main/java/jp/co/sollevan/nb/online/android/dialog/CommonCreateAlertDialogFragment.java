/*
 * Two preset factories over createDialog. One gives a cancelable dialog with a message and buttons
 * but no title; the other gives a non-cancelable dialog that also shows a title. Both pass
 * VIEW_ID_INIT_VALUE, so neither inflates a custom layout.
 */
package jp.co.sollevan.nb.online.android.dialog;

public class CommonCreateAlertDialogFragment extends BaseCreateAlertDialogFragment {

    /**
     * 通常のダイアログ
     */
    public static BaseCreateAlertDialogFragment createDialogNomal(String message,
                                                                  DialogBtnItem dialogBtnItem) {

        // No title is set, so the item's title stays null and onCreateDialog shows none.
        BaseCreateAlertDialogFragment dialog = CommonCreateAlertDialogFragment.createDialog(
                new DialogItem.DialogItemBuilder()
                        .message(message)

                        // ダイアログのタイプ別で設定する場合の設定
                        .dialogType(DIALOG_TYPE_NOMAL)
                        // カスタムViewを設定する場合
                        .viewId(DialogItem.VIEW_ID_INIT_VALUE)

                        .dialogBtnItem(dialogBtnItem)
        );

        return dialog;
    }

    /**
     * ユーザ操作によってダイアログが閉じないダイアログ
     */
    public static BaseCreateAlertDialogFragment createDialogNotCansel(String title,
                                                                      String message,
                                                                      DialogBtnItem dialogBtnItem) {

        // The DIALOG_TYPE_NOT_CANSEL type makes createDialog mark the fragment not cancelable, so
        // the back key and outside touches do not close it.
        BaseCreateAlertDialogFragment dialog = CommonCreateAlertDialogFragment.createDialog(
                new DialogItem.DialogItemBuilder()
                        .title(title)
                        .message(message)

                        // ダイアログのタイプ別で設定する場合の設定
                        .dialogType(DIALOG_TYPE_NOT_CANSEL)
                        // カスタムViewを設定する場合
                        .viewId(DialogItem.VIEW_ID_INIT_VALUE)
                        .dialogBtnItem(dialogBtnItem)
        );

        return dialog;
    }
}
