/*
 * Lets a worker thread post a Message and have the callback run on the main thread.
 */
package com.brivivan.qzf.hmpaytypesdk.http;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

/**
 * Delivers an HttpPostTask's message on the context's main looper: what 0 carries the response
 * string, what 1 the exception.
 */
public final class ResultHandler {

    public final Handler handler;

    public ResultHandler(Context context, final HttpCallback callback) {
        handler = new Handler(context.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Every what other than 0 counts as an error, so msg.obj must then be an Exception
                // or the cast throws.
                if (msg.what == 0) {
                    callback.onResponse((String) msg.obj);
                } else {
                    callback.onError((Exception) msg.obj);
                }
            }
        };
    }
}
