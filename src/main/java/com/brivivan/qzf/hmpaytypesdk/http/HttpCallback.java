/*
 * Implemented by callers of HttpPostTask; ResultHandler chooses onResponse or onError for each
 * message.
 */
package com.brivivan.qzf.hmpaytypesdk.http;

/**
 * Receives the result of an HttpPostTask on the main thread.
 */
public interface HttpCallback {

    void onError(Exception e);

    void onResponse(String response);
}
