/*
 * Runs each request on a new thread: the form is URL-encoded and POSTed, and the whole reply body
 * is parsed as one JSONObject. Success and every failure (a non-2xx status, a parse error, an I/O
 * error) are posted to the main looper, so callbacks may touch views.
 */
package com.ralnofen.lkplayer.common.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Scanner;

/**
 * Posts a form to the app's server on a background thread and hands the JSON reply, or the
 * reason it failed, to the callback on the main thread.
 */
public class NetworkRequest {

    private final Handler mainHandler;

    public interface NetworkRequestCallback {

        void OnNetworkResponseReceived(JSONObject jobj);

        void OnNetworkErrorReceived(String msg);
    }

    public NetworkRequest(Context context) {
        // Bound to the main looper rather than the caller's, so sendRequest can be called from any
        // thread.
        mainHandler = new Handler(Looper.getMainLooper());
    }

    public void sendRequest(final String url, final List<NameValuePair> params, final NetworkRequestCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Parsing runs on the worker thread; a body that is not a JSON object throws
                    // and takes the error path.
                    final JSONObject json = new JSONObject(post(url, params));
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.OnNetworkResponseReceived(json);
                        }
                    });
                } catch (final Exception e) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The message is the exception's toString, e.g. "java.lang.Exception:
                            // HTTP 404" for a rejected status.
                            callback.OnNetworkErrorReceived(e.toString());
                        }
                    });
                }
            }
        }).start();
    }

    private static String post(String url, List<NameValuePair> params) throws Exception {
        StringBuilder form = new StringBuilder();
        for (NameValuePair pair : params) {
            if (form.length() > 0) {
                form.append('&');
            }
            // Names and values are both encoded, so pairs (q, "a b") and (x, "1&2") become
            // q=a+b&x=1%262; an empty list sends an empty body.
            form.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=').append(URLEncoder.encode(pair.getValue(), "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.toString().getBytes("UTF-8"));
        }
        int status = connection.getResponseCode();
        // Integer division accepts only 200 to 299: 204 gives 2 and passes, 404 gives 4 and
        // throws.
        if (status / 100 != 2) {
            throw new Exception("HTTP " + status);
        }
        try (Scanner reply = new Scanner(connection.getInputStream(), "UTF-8")) {
            // \A matches only the start of input, so next() returns the whole body as one token;
            // an empty body makes next() throw NoSuchElementException.
            return reply.useDelimiter("\\A").next();
        }
    }
}
