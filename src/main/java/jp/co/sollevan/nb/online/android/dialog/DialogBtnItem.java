/*
 * Holds button labels and their click listeners as two parallel arrays, which
 * BaseCreateAlertDialogFragment.addBtn reads.
 */
package jp.co.sollevan.nb.online.android.dialog;

import android.content.DialogInterface;

public class DialogBtnItem {

    private String[] textList;
    private DialogInterface.OnClickListener[] listenerList;

    /**
     * Index i of textList pairs with index i of listenerList. Both arrays are stored as given
     * rather than copied, so later changes by the caller show through.
     */
    public DialogBtnItem(String[] textList, DialogInterface.OnClickListener[] listenerList) {
        this.textList = textList;
        this.listenerList = listenerList;
    }

    public String[] getTextList() {
        return textList;
    }

    public void setTextList(String[] textList) {
        this.textList = textList;
    }

    public DialogInterface.OnClickListener[] getListenerList() {
        return listenerList;
    }

    public void setListenerList(DialogInterface.OnClickListener[] listenerList) {
        this.listenerList = listenerList;
    }
}
