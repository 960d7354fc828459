/*
 * One shared cached pool: idle threads are reused, and new ones are created on demand with no
 * upper bound.
 */
package com.brivivan.qzf.hmpaytypesdk.http;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the HTTP requests off the main thread.
 */
public class HttpExecutor {

    public static final ExecutorService executor = Executors.newCachedThreadPool();
}
