package com.brivivan.sandbao.spsdock;

import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the Sand payment app connector, which can't be had here. It starts an Intent
 * carrying the trade number, so that the launch can be seen, and answers unpaid ("0002"): no
 * payment app is here to take the money.
 */
public class SpsDock {

    private final Context context;

    public SpsDock(Context context) {
        this.context = context;
    }

    public void callSps(String tn, ISpsListener listener) {
        Intent intent = new Intent("com.brivivan.sandbao.spsdock.PAY");
        intent.putExtra("tn", tn);
        context.startActivity(intent);
        listener.spsReturn("", "0002");
    }
}
