package jp.co.sollevan.nb.online.android;

/**
 * State shared by the screens for the life of the process, and the fixed lists JsoupLoader uses.
 */
public class Constant {

    //ログイン状態
    public static boolean loginFlag = false;
    //WebViewの履歴を削除するか
    public static boolean historyDeleteFlag = false;
    //自動ログイン時にプログレスダイアログを表示するか
    public static boolean progressFlag = false;
    //ラウンダリング処理を実行するか
    public static boolean launderingFlag = false;

    //プッシュ通知で受け取ったURL
    public static String pushUrl = "";
    //設定画面などへ遷移する前のURL
    public static String beforeUrl = "";

    /**
     * Hosts loaded inside the WebView without a member check: the account site (password reset,
     * member registration) and the help site.
     */
    public static final String[] OUTSIDE_DOMAIN_LIST = {
            "id.example",
            "business.example"
    };

    /**
     * File extensions that are opened by an outside app instead of the WebView.
     */
    public static final String[] DOWNLOAD_EXTENSION_LIST = {
            ".pdf", ".zip", ".doc", ".docx", ".xls", ".xlsx", ".ppt", ".pptx"
    };
}
