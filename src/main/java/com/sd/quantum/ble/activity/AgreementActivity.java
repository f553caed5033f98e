/*
 * Replaces the content view with a WebView created in code, after the base init chain has run, and
 * then loads the extra's address into it.
 */
package com.sd.quantum.ble.activity;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows an agreement page (user agreement, privacy policy, terms) from the address in the
 * "load_url" extra.
 */
public class AgreementActivity extends BaseActivity {

    public WebView webView;

    @Override
    public void initViews() {
        // Runs the base chain of initView, onPrepare and setupViews first; these do nothing unless
        // a subclass overrides them.
        super.initViews();
        webView = new WebView(this);
        // links inside the page open here rather than in a browser
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra("load_url"));
    }
}
