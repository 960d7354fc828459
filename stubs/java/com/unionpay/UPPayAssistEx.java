package com.unionpay;

import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for UnionPay's payment app connector, which can't be had here. It starts an Intent
 * carrying the trade number and mode, so that the launch can be seen, and reports nothing.
 */
public class UPPayAssistEx {

    public static void startPay(Context context, String spId, String sysProvider, String tn, String mode) {
        Intent intent = new Intent("com.unionpay.uppay.PAY");
        intent.putExtra("tn", tn);
        intent.putExtra("mode", mode);
        context.startActivity(intent);
    }
}
