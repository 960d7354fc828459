/*
 * Runs PaymentManager.pay end to end against the Gateway HTTP server loaded from
 * stubs/orders.properties, where each token names an order and its method codes. setUp starts the
 * server on a free port and points the static gatewayUrl at it. The pay helper waits for a
 * callback or a started activity and returns that activity's Intent. Each test picks a token whose
 * method list leads to one outcome.
 */
package com.brivivan.qzf.hmpaytypesdk.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.brivivan.qzf.hmpaytypesdk.RecordingCallBack;
import com.brivivan.qzf.hmpaytypesdk.activity.H5KjWebActivity;
import com.brivivan.qzf.hmpaytypesdk.activity.SandWebActivity;
import com.sun.net.httpserver.HttpServer;

import gateway.Gateway;

import java.util.Arrays;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Pays the orders of stubs/orders.properties through PaymentManager.pay against the stand-in
 * gateway.
 */
@RunWith(RobolectricTestRunner.class)
public class PaymentManagerTest {

    private static final String CASHIER = "http://cashier.test/page";

    private final RecordingCallBack callBack = new RecordingCallBack();
    private HttpServer gateway;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the OS choose a free port, which is read back through getAddress.
        gateway = Gateway.start(0, "stubs/orders.properties");
        PaymentManager.gatewayUrl = "http://127.0.0.1:" + gateway.getAddress().getPort();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        gateway.stop(0);
    }

    /**
     * Pays the order and waits until the callback reports or an activity is started.
     */
    private Intent pay(String tokenId) throws InterruptedException {
        // The list size before paying, so the loop waits for a new entry even after earlier pays
        // in the same test have reported.
        int reported = callBack.calls.size();
        PaymentManager.getInstance().pay(activity, CASHIER, tokenId, callBack);
        // Idling the main looper delivers what the HTTP worker posted through ResultHandler, and
        // without it no callback runs; the wait is capped at 250 × 20 ms.
        for (int i = 0; i < 250 && callBack.calls.size() == reported && shadowOf(activity).peekNextStartedActivity() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Null when no activity was started, as with the finish token.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static WebView webViewOf(Activity activity) {
        return (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void alipayIsLaunchedAndFinishes() throws Exception {
        Intent intent = pay("alipay");
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("alipays://pay?tradeNo=alipay01020004", intent.getDataString());
        assertTrue(intent.hasCategory(Intent.CATEGORY_BROWSABLE));
        assertEquals(Collections.singletonList("onFinish 01020004 aliPay"), callBack.calls);
    }

    @Test
    public void unionPayIsStartedWithTheTradeNumber() throws Exception {
        Intent intent = pay("unionpay");
        // For these UnionPay codes the prepay data is just the token plus the code, expected as tn
        // with mode 00.
        assertEquals("unionpay01030002", intent.getStringExtra("tn"));
        assertEquals("00", intent.getStringExtra("mode"));
        assertEquals("unionpay-app01030001", pay("unionpay-app").getStringExtra("tn"));
    }

    @Test
    public void spsIsStartedWithoutThePrefixAndItsUnpaidAnswerFails() throws Exception {
        Intent intent = pay("sps");
        // The gateway answers SAND_TN:sps01040001, and the test expects tn without the SAND_TN:
        // prefix.
        assertEquals("sps01040001", intent.getStringExtra("tn"));
        assertEquals(Collections.singletonList("onError 0002 支付失败"), callBack.calls);
    }

    @Test
    public void quickPayPageLoadsThePrepayData() throws Exception {
        Intent intent = pay("h5kj");
        assertEquals(H5KjWebActivity.class.getName(), intent.getComponent().getClassName());
        H5KjWebActivity page = Robolectric.buildActivity(H5KjWebActivity.class, intent).setup().get();
        assertEquals(PaymentManager.gatewayUrl + "/h5kj?tradeNo=h5kj01030004", shadowOf(webViewOf(page)).getLastLoadedUrl());
        assertTrue(callBack.calls.isEmpty());
    }

    @Test
    public void finishCodeFinishesWithTheToken() throws Exception {
        // The expected data is the token finish, not finish01010005, the trade number the gateway
        // would make.
        assertNull(pay("finish"));
        assertEquals(Collections.singletonList("onFinish 01010005 finish"), callBack.calls);
    }

    @Test
    public void severalMethodsOpenTheCashierPage() throws Exception {
        Intent intent = pay("cashier");
        assertEquals(SandWebActivity.class.getName(), intent.getComponent().getClassName());
        SandWebActivity page = Robolectric.buildActivity(SandWebActivity.class, intent).setup().get();
        assertEquals(CASHIER, shadowOf(webViewOf(page)).getLastLoadedUrl());
        assertTrue(callBack.calls.isEmpty());
    }

    @Test
    public void failuresReachTheCallerOnce() throws Exception {
        // Each pay adds one entry: none has an empty method list (1004), unknown is not in the
        // file (4004) and unsupported has a code the library rejects (1006).
        pay("none");
        pay("unknown");
        pay("unsupported");
        PaymentManager.getInstance().callback = callBack;
        // Fed a body that is not JSON, the response handler is expected to report 1007.
        new TradeRequestCallback(PaymentManager.getInstance(), activity, CASHIER, "alipay").onResponse("<html>");
        // Nothing listens on port 1 here, so the request is expected to fail with 1003.
        PaymentManager.gatewayUrl = "http://127.0.0.1:1";
        pay("alipay");
        assertEquals(Arrays.asList(
                "onError 1004 没有可用的支付方式",
                "onError 4004 订单不存在",
                "onError 1006 不支持该支付方式",
                "onError 1007 数据解析异常",
                "onError 1003 网络请求失败"), callBack.calls);
    }
}
