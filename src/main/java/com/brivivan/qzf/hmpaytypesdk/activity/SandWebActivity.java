/*
 * Turns the cashier page's calls into payment actions: each call on the PayBridge goes to this
 * activity's own PayDispatcher, whose listener is the PaymentManager singleton's CallbackBridge.
 * The listener is set before the page is loaded, so it is in place before the page can call.
 */
package com.brivivan.qzf.hmpaytypesdk.activity;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.brivivan.qzf.hmpaytypesdk.base.PayDispatcher;
import com.brivivan.qzf.hmpaytypesdk.base.PaymentManager;

/**
 * 收银台页面: shows the intent's "url". The page reports the chosen method through the
 * JavaScript interface "hmpay".
 */
public class SandWebActivity extends Activity {

    private final PayDispatcher dispatcher = new PayDispatcher();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An inner instance bound to the singleton; SandWebActivityTest expects results to reach
        // the callback set on that singleton.
        dispatcher.listener = PaymentManager.InstanceHolder.INSTANCE.new CallbackBridge();
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        // Methods marked @JavascriptInterface are called on a WebView background thread, not on
        // the main thread.
        webView.addJavascriptInterface(new PayBridge(), "hmpay");
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra("url"));
    }

    public class PayBridge {

        @JavascriptInterface
        public void pay(String funcCode, String data) {
            dispatcher.dispatch(SandWebActivity.this, funcCode, data);
        }

        @JavascriptInterface
        public void payError(String errorCode, String errorMsg) {
            dispatcher.dispatchError(errorCode, errorMsg);
        }
    }
}
