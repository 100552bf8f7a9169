/*
 * Parsed from a push message's custom JSON field; its dialog_contents supply the notification's
 * url, title and message.
 */
package jp.co.sollevan.nb.online.android.entity.push;

@SuppressWarnings("unused")
public class Custom {

    public DialogContents dialog_contents;

    public Custom(DialogContents dialog_contents) {
        this.dialog_contents = dialog_contents;
    }
}
