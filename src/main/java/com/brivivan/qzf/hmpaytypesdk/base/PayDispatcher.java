/*
 * Forwards dispatch requests and dispatch errors to one settable listener, such as
 * PaymentManager.CallbackBridge, which routes a code and its data to the payment launchers. With
 * no listener set, both calls do nothing.
 */
package com.brivivan.qzf.hmpaytypesdk.base;

import android.content.Context;

public class PayDispatcher {

    public interface DispatchListener {

        void onDispatch(Context context, String funcCode, String data);

        void onDispatchError(String errorCode, String errorMsg);
    }

    public DispatchListener listener;

    public void dispatch(Context context, String funcCode, String data) {
        if (listener != null) {
            listener.onDispatch(context, funcCode, data);
        }
    }

    public void dispatchError(String errorCode, String errorMsg) {
        if (listener != null) {
            listener.onDispatchError(errorCode, errorMsg);
        }
    }
}
