/*
 * Drives SandWebActivity without a real page: setUp puts a RecordingCallBack on the PaymentManager
 * singleton, builds the activity with a cashier URL and takes the registered hmpay object from
 * Robolectric's WebView shadow. Each test calls that bridge directly and checks the started Intent
 * and the exact list of callback calls.
 */
package com.brivivan.qzf.hmpaytypesdk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.brivivan.qzf.hmpaytypesdk.RecordingCallBack;
import com.brivivan.qzf.hmpaytypesdk.base.PaymentManager;
import com.brivivan.qzf.hmpaytypesdk.base.SpsResultListener;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Calls the cashier page's JavaScript interface as the page would.
 */
@RunWith(RobolectricTestRunner.class)
public class SandWebActivityTest {

    private final RecordingCallBack callBack = new RecordingCallBack();
    private SandWebActivity activity;
    private SandWebActivity.PayBridge page;

    @Before
    public void setUp() {
        // Results reach the caller through the singleton's callback field, so the recorder goes
        // there.
        PaymentManager.getInstance().callback = callBack;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SandWebActivity.class);
        intent.putExtra("url", "http://cashier.test/page");
        activity = Robolectric.buildActivity(SandWebActivity.class, intent).setup().get();
        // onCreate makes the WebView the only child of the content frame, so child 0 is that
        // WebView.
        WebView webView = (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        page = (SandWebActivity.PayBridge) shadowOf(webView).getJavascriptInterface("hmpay");
    }

    @Test
    public void alipayChoiceLaunchesAlipay() {
        page.pay("01020004", "intent://pay#Intent;scheme=alipays;end");
        assertEquals("alipays://pay", shadowOf(activity).getNextStartedActivity().getDataString());
        assertEquals(Collections.singletonList("onFinish 01020004 aliPay"), callBack.calls);
    }

    @Test
    public void spsChoiceClosesThePageAndFailsOnce() {
        page.pay("01040001", "tn1");
        // SpsDock as shown starts an Intent carrying the trade number and then answers 0002, which
        // the test expects to close the cashier page and give exactly one error.
        assertEquals("tn1", shadowOf(activity).getNextStartedActivity().getStringExtra("tn"));
        assertTrue(activity.isFinishing());
        assertEquals(Collections.singletonList("onError 0002 支付失败"), callBack.calls);
    }

    @Test
    public void finishChoiceFinishesWithItsData() {
        page.pay("01010005", "data");
        assertEquals(Collections.singletonList("onFinish 01010005 data"), callBack.calls);
    }

    @Test
    public void pageErrorReachesTheCaller() {
        page.payError("E01", "页面错误");
        assertEquals(Collections.singletonList("onError E01 页面错误"), callBack.calls);
    }

    @Test
    public void spsResultClosesThePageAndReportsByCode() {
        // The callback is set before each spsReturn; for codes 0000, 0001 and 0003 the test
        // expects a success for 01040001, a cancel error and a failure error, in that order.
        for (String code : new String[]{"0000", "0001", "0003"}) {
            PaymentManager.getInstance().callback = callBack;
            new SpsResultListener(PaymentManager.getInstance(), activity).spsReturn("", code);
        }
        assertTrue(activity.isFinishing());
        assertEquals(Arrays.asList("onSuccess 01040001", "onError 0001 用户取消支付", "onError 0003 支付失败"), callBack.calls);
    }
}
