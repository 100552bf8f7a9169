/*
 * Shows a URL in a full-screen translucent dialog: a dimmed backdrop holds a white card with the
 * web page, a loading spinner and a close button in the top-right corner. onCreate reads the
 * screen density first, because every size here is given in dp and becomes pixels by multiplying
 * by it. The views are built in a fixed order, since each later step adds to a container made by
 * an earlier one. A private WebViewClient shows the spinner when a page starts and hides it when
 * the page finishes.
 */
package com.solvania.pusher;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

public class PusherWebViewDialog extends Dialog {

    private static final int CLOSE_BUTTON_WIDTH_DP = 28;
    private static final int CLOSE_BUTTON_HEIGHT_DP = 28;
    private static final int WEBVIEW_MARGIN_DP = 4;
    private static final int WEBVIEW_CONTAINER_HORIZONTAL_MARGIN_DP = 16;
    private static final int WEBVIEW_CONTAINER_VERTICAL_MARGIN_DP = 12;
    /**
     * ARGB colour: alpha 0xB2 (178 of 255, about 70%) over black, the dim layer behind the card.
     */
    private static final String OVERLAY_COLOR_CODE = "#B2000000";

    private String mUrlString;
    private FrameLayout mContentView;
    private FrameLayout mWebViewContainerView;
    private ProgressBar mProgressBar;
    /**
     * Pixels per dp; onCreate must set it before any setup method runs, or every computed size
     * would be zero.
     */
    private float mDisplayScale;

    public PusherWebViewDialog(Context context, String url) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        mUrlString = url;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDisplayScale = getContext().getResources().getDisplayMetrics().density;
        setupViews();
    }

    private void setupViews() {
        mContentView = new FrameLayout(getContext());
        mContentView.setBackgroundColor(Color.parseColor(OVERLAY_COLOR_CODE));

        // The container must exist before the spinner and the web view, which are added into
        // mWebViewContainerView; the close button goes into mContentView last, so it draws above
        // the card.
        setupWebViewContainerView();

        setupProgressBar();
        setupWebView();
        setupCloseButton();

        addContentView(mContentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private void setupCloseButton() {
        ImageView closeButton = new ImageView(getContext());
        closeButton.setImageResource(android.R.drawable.btn_dialog);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancel();
            }
        });

        // At density 2.0 the button is 28 × 2 = 56 pixels square; the int cast truncates
        // fractions, so 28 × 1.33 = 37.24 becomes 37.
        FrameLayout.LayoutParams closeButtonLayoutParams = new FrameLayout.LayoutParams((int) (CLOSE_BUTTON_WIDTH_DP * mDisplayScale), (int) (CLOSE_BUTTON_HEIGHT_DP * mDisplayScale));
        closeButtonLayoutParams.gravity = Gravity.TOP | Gravity.RIGHT;
        mContentView.addView(closeButton, closeButtonLayoutParams);
    }

    private void setupWebViewContainerView() {
        FrameLayout webViewContainerView = new FrameLayout(getContext());
        webViewContainerView.setBackgroundColor(getContext().getResources().getColor(android.R.color.white));
        FrameLayout.LayoutParams frameLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        // At density 3.0 the card is inset 48 px on the left and right and 36 px at the top and
        // bottom of the backdrop.
        int horizontalMargin = (int) (WEBVIEW_CONTAINER_HORIZONTAL_MARGIN_DP * mDisplayScale);
        int verticalMargin = (int) (WEBVIEW_CONTAINER_VERTICAL_MARGIN_DP * mDisplayScale);
        frameLayoutParams.setMargins(horizontalMargin, verticalMargin, horizontalMargin, verticalMargin);

        mContentView.addView(webViewContainerView, frameLayoutParams);

        mWebViewContainerView = webViewContainerView;
    }

    @SuppressLint("NewApi")
    private void setupProgressBar() {
        ProgressBar progressBar = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleLarge);
        progressBar.setIndeterminate(true);
        FrameLayout.LayoutParams progressBarLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        progressBarLayoutParams.gravity = Gravity.CENTER;
        mWebViewContainerView.addView(progressBar, progressBarLayoutParams);

        mProgressBar = progressBar;
    }

    private class PusherWebViewClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // This runs for every navigation, including links followed inside the view, so the
            // spinner reappears for each new page.
            mProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            mProgressBar.setVisibility(View.GONE);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);

        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning false lets the WebView load every link itself, so navigation stays inside
            // the dialog rather than going to another app.
            return false;
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void setupWebView() {
        WebView webView = new WebView(getContext());
        webView.setWebViewClient(new PusherWebViewClient());

        WebSettings settings = webView.getSettings();
        settings.setBuiltInZoomControls(false);
        settings.setJavaScriptEnabled(true);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);

        FrameLayout.LayoutParams webViewLayoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
        );

        // The 4 dp inset leaves a thin white frame of the card visible around the page.
        int margin = (int) (WEBVIEW_MARGIN_DP * mDisplayScale);
        webViewLayoutParams.setMargins(margin, margin, margin, margin);
        mWebViewContainerView.addView(webView, webViewLayoutParams);
        webView.loadUrl(mUrlString);

        // The spinner was added before the web view, which would otherwise cover it; bringing it
        // to the front keeps it visible over the loading page.
        mProgressBar.bringToFront();
    }
}
