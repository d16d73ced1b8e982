/*
 * Stand-in for the maker's tool library (com.wh.tools.HttpUtils): posts a body on a worker thread
 * and hands the reply to the callback there (null when the request fails).
 */
package com.wh.tools;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public final class HttpUtils {
    public interface CallBack {
        void onRequestComplete(String result);
    }

    private HttpUtils() {
    }

    /** json true sends the body as JSON, false as a form body. */
    public static void doPostAsyn(final String url, final String body, final CallBack callBack, final boolean json) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = doPost(url, body, json);
                if (callBack != null) {
                    callBack.onRequestComplete(result);
                }
            }
        }, "HttpUtils").start();
    }

    static String doPost(String url, String body, boolean json) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", json
                    ? "application/json; charset=utf-8" : "application/x-www-form-urlencoded; charset=utf-8");
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8));
            }
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            try (InputStream in = conn.getInputStream()) {
                ByteArrayOutputStream buf = new ByteArrayOutputStream();
                byte[] b = new byte[4096];
                int n;
                while ((n = in.read(b)) != -1) {
                    buf.write(b, 0, n);
                }
                return new String(buf.toByteArray(), StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
