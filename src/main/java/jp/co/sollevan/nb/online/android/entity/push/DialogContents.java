package jp.co.sollevan.nb.online.android.entity.push;

/**
 * The dialog_contents object of a push message's custom field.
 */
@SuppressWarnings("unused")
public class DialogContents {

    public String title;
    public String message;
    public String url;

    public DialogContents(String title, String message, String url) {
        this.title = title;
        this.message = message;
        this.url = url;
    }
}
