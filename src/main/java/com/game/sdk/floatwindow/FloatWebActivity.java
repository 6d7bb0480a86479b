package com.game.sdk.floatwindow;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.game.sdk.ui.BaseActivity;

/**
 * A web page from the extras "url" and "title": agreements, voucher centre, recharge pages.
 */
public class FloatWebActivity extends BaseActivity {
    protected WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarColor();
        setContentView(getLayoutId("activity_float_web"));
        ((TextView) findViewById(getViewId("tv_web_title"))).setText(getIntent().getStringExtra("title"));
        findViewById(getViewId("tv_back")).setOnClickListener(v -> onBackPressed());
        webView = findViewById(getViewId("wv_float_web"));
        // Script is on for every page, because the real-name page reports through a script bridge.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // Links stay in this page instead of opening a browser.
        webView.setWebViewClient(new WebViewClient());
        // The hook runs before loadUrl, so a bridge exists when the page's script first runs.
        setUpWebView(webView);
        webView.loadUrl(getIntent().getStringExtra("url"));
    }

    /**
     * For pages that need more before the url loads, such as a JavaScript bridge.
     */
    protected void setUpWebView(WebView webView) {
    }

    @Override
    public void onBackPressed() {
        // Back walks the page's history first and leaves the screen only from the first page.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // The view is destroyed before the activity finishes tearing down.
        webView.destroy();
        super.onDestroy();
    }
}
