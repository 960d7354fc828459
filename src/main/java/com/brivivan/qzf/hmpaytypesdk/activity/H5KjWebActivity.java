/*
 * Fills the screen with a WebView that has JavaScript on and loads the intent's "data" extra;
 * PaymentManagerTest expects this to be the gateway's prepay URL for method 01030004.
 */
package com.brivivan.qzf.hmpaytypesdk.activity;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

/**
 * 快捷支付页面: shows the page named by the intent's "data".
 */
public class H5KjWebActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra("data"));
    }
}
