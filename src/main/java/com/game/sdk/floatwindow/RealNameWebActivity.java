package com.game.sdk.floatwindow;

import android.webkit.WebView;

import com.game.sdk.domain.JsCommonInterface;

/**
 * The real-name page (extras "url", "title", "is_skip", "flag"); the page reports through
 * JsCommonInterface, which the script reaches as "android".
 */
public class RealNameWebActivity extends FloatWebActivity {

    @Override
    protected void setUpWebView(WebView webView) {
        // The flag extra is read once, here. The page's script must call the bridge as "android".
        webView.addJavascriptInterface(new JsCommonInterface(this, getIntent().getStringExtra("flag")), "android");
    }

    @Override
    public void onBackPressed() {
        // While a login (flag "1") waits on this page, only the page ends it; skipping, when
        // is_skip allows it, is offered by the page itself.
        if (webView.canGoBack() || !"1".equals(getIntent().getStringExtra("flag"))) {
            // super is FloatWebActivity's back, which steps back in the page while it has history.
            super.onBackPressed();
        }
    }
}
