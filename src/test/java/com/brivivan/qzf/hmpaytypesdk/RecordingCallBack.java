/*
 * Records each callback as one string in call order, so tests compare the whole list at once;
 * onError leaves out detailedMsg, so assertions see only the code and message.
 */
package com.brivivan.qzf.hmpaytypesdk;

import com.brivivan.qzf.hmpaytypesdk.base.CallBack;

import java.util.ArrayList;
import java.util.List;

public class RecordingCallBack implements CallBack {

    public final List<String> calls = new ArrayList<>();

    @Override
    public void onSuccess(String funcCode) {
        calls.add("onSuccess " + funcCode);
    }

    @Override
    public void onFinish(String funcCode, String data) {
        calls.add("onFinish " + funcCode + " " + data);
    }

    @Override
    public void onError(String errCode, String errMsg, String detailedMsg) {
        calls.add("onError " + errCode + " " + errMsg);
    }
}
