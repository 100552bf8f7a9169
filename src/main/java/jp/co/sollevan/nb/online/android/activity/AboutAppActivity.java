/*
 * Shows a help page in a WebView under a toolbar that has forward and reload actions. onCreate
 * builds the toolbar with the menu listener, attaches the client that decides how links are
 * handled, and loads the fixed page. Links on the configured host stay in the WebView, and all
 * other links go out as an ACTION_VIEW intent. The back key walks the WebView history first and
 * falls through to normal back handling only when no earlier page remains.
 */
package jp.co.sollevan.nb.online.android.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import jp.co.sollevan.nb.online.android.R;
import jp.co.sollevan.nb.online.android.ToolBarGenerator;
import jp.co.sollevan.nb.online.android.utility.ButtonUtility;

/*
 * このアプリについてActivity
 */
public class AboutAppActivity extends AppCompatActivity {

    private WebView mWebView;

    /**
     * Returning false lets the WebView load the URL itself, and returning true after startActivity
     * marks the load as handled, so the current page stays. A URL with no host gives a null host,
     * which never equals the resource string, so such links are sent to another app.
     */
    private WebViewClient mWebViewClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (getString(R.string.host_name).equals(Uri.parse(url).getHost())) {
                // This is my web site, so do not override; let my WebView load the page
                return false;
            }
            // Otherwise, the link is not for a page on my site, so launch another Activity that handles URLs
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(intent);
            return true;
        }
    };

    /**
     * Both actions call ButtonUtility.ItemClick before acting, and forward does nothing when there
     * is no forward history. Every item, known or not, is reported as handled by returning true.
     */
    private Toolbar.OnMenuItemClickListener mItemClickListener = new Toolbar.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem menuItem) {
            switch (menuItem.getItemId()) {
                case R.id.actionForward: {
                    ButtonUtility.ItemClick(menuItem);

                    if (mWebView.canGoForward()) {
                        mWebView.goForward();
                    }
                    break;
                }
                case R.id.actionReload: {
                    ButtonUtility.ItemClick(menuItem);

                    mWebView.reload();
                    break;
                }
                default:
                    break;
            }
            return true;
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_app);

        new ToolBarGenerator.Builder(getWindow().getDecorView().getRootView(), R.id.aboutAppToolbar)
                .setTitleText(getString(R.string.about_app_screen))
                .setMenuId(R.menu.menu_about_app, mItemClickListener)
                .build()
                .generate();

        // The menu listener and dispatchKeyEvent both use mWebView, so it has to be assigned here
        // before either can fire.
        mWebView = findViewById(R.id.aboutAppView);
        mWebView.setWebViewClient(mWebViewClient);
        mWebView.loadUrl("https://business.example/DD/help/AboutNBOApp_android/index.html");
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the key-down of back is intercepted. Returning true consumes it so the activity
        // stays open while history remains, and other keys and actions go to super.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_BACK:
                    if (mWebView.canGoBack()) {
                        mWebView.goBack();
                        return true;
                    }
                    break;
            }
        }
        return super.dispatchKeyEvent(event);
    }
}
