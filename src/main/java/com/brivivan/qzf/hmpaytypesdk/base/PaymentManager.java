/*
 * Holds one shared payment session. pay() stores the caller's CallBack and queries the gateway,
 * TradeRequestCallback picks the method, and the static launchers start the launchAlipay, UnionPay
 * or SPS flow. The stored callback is the state they all share: each terminal notification
 * (onFinish, onSuccess or onError) is followed by setting it to null, so a later event for the
 * same session reaches no one. CallbackBridge lets a PayDispatcher route a code and prepay data to
 * the same launchers, and a new pay() call replaces any callback still pending.
 */
package com.brivivan.qzf.hmpaytypesdk.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.brivivan.qzf.hmpaytypesdk.http.HttpExecutor;
import com.brivivan.qzf.hmpaytypesdk.http.HttpPostTask;
import com.brivivan.sandbao.spsdock.SpsDock;
import com.unionpay.UPPayAssistEx;

import java.util.Collections;

import org.json.JSONObject;

public class PaymentManager {

    /**
     * Set by pay() and cleared after the first terminal notification; null means the session was
     * already answered or never started.
     */
    public CallBack callback;

    /**
     * The instance is created when this holder class is first initialised, which getInstance()
     * triggers, so the manager is built on first use rather than when PaymentManager loads.
     */
    public static class InstanceHolder {
        public static PaymentManager INSTANCE = new PaymentManager();
    }

    public long timestamp = 0L;

    /**
     * The payment gateway's base address, used by both trade requests.
     */
    public static String gatewayUrl = "https://cashier.example";

    public static PaymentManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * 发起支付: asks the gateway which methods the order allows. url is the cashier page shown
     * when it allows several.
     */
    public void pay(Activity activity, String url, String tokenId, CallBack callBack) {
        callback = callBack;
        String body = new JSONObject(Collections.singletonMap("tokenId", tokenId)).toString();
        // TradeRequestCallback handles the query result, keeping url for the several-methods case
        // and tokenId for the follow-up trade request.
        HttpExecutor.executor.execute(new HttpPostTask(gatewayUrl + "/gateway/trade/query", body, activity,
                new TradeRequestCallback(this, activity, url, tokenId)));
    }


    /**
     * 调用UnionPay启动SDK
     */
    public static void startUnionPay(PaymentManager manager, Context context, String prepayData) {
        try {
            // Success is not reported to the callback here; only a thrown exception ends the
            // session, with ERR_FAIL and the exception text as detail.
            UPPayAssistEx.startPay(context, null, null, prepayData, "00");
        } catch (Exception e) {
            e.printStackTrace();
            manager.reportError(ErrorEnum.ERR_FAIL.getCode(), ErrorEnum.ERR_FAIL.getMsg(), e.getMessage());
        }
    }


    /**
     * 调用sps启动SDK
     */
    public static void startSpsPay(PaymentManager manager, Context context, String prepayData) {
        try {
            new SpsDock(context).callSps(prepayData, new SpsResultListener(manager, context));
        } catch (Exception e) {
            e.printStackTrace();
            manager.reportError(ErrorEnum.ERR_FAIL.getCode(), ErrorEnum.ERR_FAIL.getMsg(), e.getMessage());
        }
    }

    /**
     * 调用zfb启动SDK
     */
    public static void launchAlipay(PaymentManager manager, Context context, String prepayData) {
        try {
            // prepayData is parsed as an intent: URI; a malformed URI or no matching activity
            // throws and is reported as ERR_INSTALL_ZFB.
            Intent intent = Intent.parseUri(prepayData,
                    Intent.URI_INTENT_SCHEME);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            // Clearing the component and selector and adding CATEGORY_BROWSABLE makes the intent
            // resolve only through activities that accept browsable links, not a class named in
            // the URI.
            intent.setComponent(null);
            intent.setSelector(null);
            context.startActivity(intent);
            // onFinish fires as soon as the activity starts, not when payment completes, with code
            // "01020004" and data "aliPay".
            if (manager.callback != null) {
                manager.callback.onFinish("01020004", "aliPay");
                manager.callback = null;
            }

        } catch (Exception e) {
            e.printStackTrace();
            manager.reportError(ErrorEnum.ERR_INSTALL_ZFB.getCode(), ErrorEnum.ERR_INSTALL_ZFB.getMsg(), e.getMessage());
        }
    }


    public static void failWithMessage(PaymentManager manager, String errCode, String errMsg, String message) {
        if (manager.callback != null)
            manager.callback.onError(errCode, errMsg, message);
        manager.callback = null;
    }

    public static void failWithCode(PaymentManager manager, String errCode, String errMsg) {
        if (manager.callback != null) {
            manager.callback.onError(errCode, errMsg, "");
            manager.callback = null;
        }
    }

    public final void reportError(String errCode, String errMsg, String message) {
        if (callback != null) {
            callback.onError(errCode, errMsg, message);
            callback = null;
        }
    }

    public class CallbackBridge implements PayDispatcher.DispatchListener {

        @Override
        public void onDispatch(Context context, String funcCode, String data) {
            // "01020004", "01030001"/"01030002" and "01040001" go to the matching launcher with
            // data as prepay data; "01010005" finishes with data unchanged; any other code neither
            // launches nor notifies, leaving the callback pending.
            switch (funcCode) {
                case "01020004":
                    PaymentManager.launchAlipay(PaymentManager.this, context, data);
                    break;
                case "01030001":
                case "01030002":
                    PaymentManager.startUnionPay(PaymentManager.this, context, data);
                    break;
                case "01040001":
                    PaymentManager.startSpsPay(PaymentManager.this, context, data);
                    break;
                default:
                    if ("01010005".equals(funcCode)) {
                        if (callback != null) {
                            callback.onFinish(funcCode, data);
                            callback = null;
                        }
                    }
                    break;
            }
        }

        @Override
        public void onDispatchError(String errorCode, String errorMsg) {
            PaymentManager.failWithMessage(PaymentManager.this, errorCode, errorMsg, "");
        }

    }
}
