/*
 * Checks HttpPostTask against a local server with an echo route and a route that answers 500: the
 * echoed body should arrive as the response and the 500 as an exception whose message holds the
 * status, both only after the main looper runs.
 */
package com.brivivan.qzf.hmpaytypesdk.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HttpPostTaskTest {

    @Test
    public void deliversBodyOrStatusErrorOnMainLooper() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/echo", exchange -> {
            byte[] body = exchange.getRequestBody().readAllBytes();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.createContext("/fail", exchange -> {
            // A length of -1 sends the status with no response body.
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        server.start();
        List<String> results = new ArrayList<>();
        HttpCallback callback = new HttpCallback() {
            @Override
            public void onError(Exception e) {
                results.add("error " + e.getMessage());
            }

            @Override
            public void onResponse(String response) {
                results.add(response);
            }
        };
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        // run is called on the test thread, not through HttpExecutor, so the request has finished
        // when run returns and only the delivery waits.
        new HttpPostTask(base + "/echo", "{\"a\":1}", RuntimeEnvironment.getApplication(), callback).run();
        new HttpPostTask(base + "/fail", "{}", RuntimeEnvironment.getApplication(), callback).run();
        server.stop(0);
        // Nothing has arrived yet because the results were posted to the main looper, which
        // Robolectric holds until it is idled.
        assertTrue(results.isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("{\"a\":1}", "error response err code:500"), results);
    }
}
