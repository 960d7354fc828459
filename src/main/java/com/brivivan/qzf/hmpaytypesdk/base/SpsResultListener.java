/*
 * Receives the SPS SDK result for one payment, closes the SandWebActivity cashier page if that
 * started the payment, and maps the result code onto the shared PaymentManager callback.
 */
package com.brivivan.qzf.hmpaytypesdk.base;

import android.content.Context;

import com.brivivan.qzf.hmpaytypesdk.activity.SandWebActivity;
import com.brivivan.sandbao.spsdock.ISpsListener;

public class SpsResultListener implements ISpsListener {

    public final PaymentManager manager;
    public final Context context;

    public SpsResultListener(PaymentManager manager, Context context) {
        this.manager = manager;
        this.context = context;
    }

    @Override
    public void spsReturn(String data, String resultCode) {
        if (context instanceof SandWebActivity) {
            ((SandWebActivity) context).finish();
        }
        // "0000" reports onSuccess for "01040001"; "0001" ends with a cancelled error; any other
        // code is passed through as errCode with a generic failure message.
        if ("0000".equals(resultCode)) {
            if (manager.callback != null) {
                manager.callback.onSuccess("01040001");
                manager.callback = null;
            }
        } else if ("0001".equals(resultCode)) {
            PaymentManager.failWithCode(manager, resultCode, "用户取消支付");
        } else {
            PaymentManager.failWithCode(manager, resultCode, "支付失败");
        }
    }
}
