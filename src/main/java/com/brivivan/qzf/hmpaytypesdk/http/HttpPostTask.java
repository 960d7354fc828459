/*
 * Performs one JSON POST and hands the outcome to a ResultHandler as an Android Message: what 0
 * carries the response body as a String, what 1 carries the exception. It is a Runnable so callers
 * such as PaymentManager submit it to HttpExecutor.executor, and the callback is passed to
 * ResultHandler rather than called directly.
 */
package com.brivivan.qzf.hmpaytypesdk.http;

import android.accounts.NetworkErrorException;
import android.content.Context;
import android.os.Message;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;

public final class HttpPostTask implements Runnable {

    public final String url;
    public final String body;
    public final Context context;
    public final HttpCallback callback;

    public HttpPostTask(String url, String body, Context context, HttpCallback callback) {
        this.url = url;
        this.body = body;
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void run() {
        HttpURLConnection urlConnection = null;
        try {
            URL url = new URL(this.url);
            System.out.println("url:" + url);
            urlConnection = (HttpURLConnection) url.openConnection();
            // Each request carries a JSON content type and a "source: ANDROID" header; connect and
            // read each time out after 5000 ms, and a timeout surfaces as an IOException handled
            // below.
            urlConnection.setRequestProperty("Content-Type", "application/json");
            urlConnection.setRequestProperty("source", "ANDROID");
            urlConnection.setRequestMethod("POST");
            urlConnection.setDoOutput(true);
            urlConnection.setDoInput(true);
            urlConnection.setUseCaches(false);
            urlConnection.setConnectTimeout(5000);
            urlConnection.setReadTimeout(5000);
            // The body must be written and the writer closed before getResponseCode(), which sends
            // the request and blocks for the status.
            PrintWriter writer = new PrintWriter(urlConnection.getOutputStream());
            writer.write(body);
            writer.flush();
            writer.close();
            int responseCode = urlConnection.getResponseCode();
            // Only HTTP 200 counts as success; any other status, e.g. 500, becomes a
            // NetworkErrorException "response err code:500" and the response body is not read.
            if (responseCode == HttpURLConnection.HTTP_OK) {
                InputStream responseStream = urlConnection.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(responseStream, "UTF-8"));
                StringBuilder responseBuilder = new StringBuilder();
                String line;
                // readLine drops line breaks, so a multi-line body is joined into one string
                // without them.
                while ((line = reader.readLine()) != null) {
                    responseBuilder.append(line);
                }
                reader.close();
                responseStream.close();
                ResultHandler resultHandler = new ResultHandler(context, callback);
                Message message = Message.obtain();
                message.obj = responseBuilder.toString();
                message.what = 0;
                resultHandler.handler.sendMessage(message);
            } else {
                ResultHandler resultHandler = new ResultHandler(context, callback);
                NetworkErrorException error = new NetworkErrorException("response err code:" + responseCode);
                Message message = Message.obtain();
                message.obj = error;
                message.what = 1;
                resultHandler.handler.sendMessage(message);
            }
        } catch (IOException e) {
            // Unlike the non-200 path, an IOException is delivered only when a callback was given;
            // otherwise it is dropped.
            if (callback != null) {
                ResultHandler resultHandler = new ResultHandler(context, callback);
                Message message = Message.obtain();
                message.obj = e;
                message.what = 1;
                resultHandler.handler.sendMessage(message);
            }
        } finally {
            // Disconnects whenever a connection was opened, whether the request succeeded, got an
            // error status or threw.
            if (urlConnection != null)
                urlConnection.disconnect();
        }
    }
}
