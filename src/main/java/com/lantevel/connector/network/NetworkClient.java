/*
 * Runs every request on a new background thread. get and postJson go through send, which decodes
 * the body as UTF-8 text; download writes the raw bytes to a file; loadImage decodes them to a
 * Bitmap. All four rely on fetch, which opens the connection after rebase, applies the timeouts
 * and headers, writes any body and throws for a status outside 200–299. Exactly one callback
 * method runs per request, on the worker thread.
 */
package com.lantevel.connector.network;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;

/**
 * The app's HTTP client. Every request runs on a background thread of its own and its callback is
 * made on that thread, so callers post view changes to the UI thread themselves. An answer outside
 * 2xx goes to onFailure. When the system property lantevel.base_url is set (for example
 * http://127.0.0.1:8089), each URL keeps its path and query and takes that scheme, host and port.
 */
public final class NetworkClient {

    public interface NetworkCallback {
        void onSuccess(String response);

        void onFailure(Exception e);
    }

    public interface ImageCallback {
        void onSuccess(Bitmap bitmap);

        void onFailure(Exception e);
    }

    /**
     * Used for both the connect and the read timeout, so a stalled request fails after about 15
     * seconds in either phase.
     */
    private static final int TIMEOUT_MS = 15000;

    private NetworkClient() {}

    public static void get(String url, Map<String, String> headers, NetworkCallback callback) {
        send("GET", url, null, headers, callback);
    }

    public static void postJson(String url, String json, Map<String, String> headers, NetworkCallback callback) {
        send("POST", url, json, headers, callback);
    }

    public static void loadImage(String url, ImageCallback callback) {
        new Thread(() -> {
            Bitmap bitmap;
            try {
                // Passes an empty map because fetch iterates the headers, and a null method so the
                // connection keeps its default GET.
                bitmap = BitmapFactory.decodeStream(new ByteArrayInputStream(fetch(url, null, null, Collections.emptyMap())));
                // decodeStream returns null for bytes it cannot decode; turning that into an
                // IOException routes it to onFailure.
                if (bitmap == null) throw new IOException("Not an image: " + url);
            } catch (Exception e) {
                callback.onFailure(e);
                return;
            }
            // onSuccess sits outside the try, so an exception thrown by the callback itself is not
            // also reported to onFailure.
            callback.onSuccess(bitmap);
        }).start();
    }

    /** Saves the answer's body to file, then gives onSuccess the file's path. */
    public static void download(String url, Map<String, String> headers, File file, NetworkCallback callback) {
        new Thread(() -> {
            try {
                byte[] body = fetch(url, "GET", null, headers);
                // The file is created or overwritten only after the whole body has arrived; if the
                // write fails, onFailure receives the exception.
                try (OutputStream out = new FileOutputStream(file)) {
                    out.write(body);
                }
            } catch (Exception e) {
                callback.onFailure(e);
                return;
            }
            callback.onSuccess(file.getPath());
        }).start();
    }

    private static void send(String method, String url, String body, Map<String, String> headers, NetworkCallback callback) {
        new Thread(() -> {
            String response;
            try {
                response = new String(fetch(url, method, body, headers), StandardCharsets.UTF_8);
            } catch (Exception e) {
                callback.onFailure(e);
                return;
            }
            callback.onSuccess(response);
        }).start();
    }

    /**
     * Reads the whole body into memory, 8 KB at a time, before returning. The connection is
     * disconnected in finally whether the call succeeds or throws. headers must not be null.
     */
    private static byte[] fetch(String url, String method, String body, Map<String, String> headers) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(rebase(url)).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            if (method != null) connection.setRequestMethod(method);
            for (Map.Entry<String, String> header : headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            if (body != null) {
                // The JSON content type is added only when the caller set none; the check matches
                // the exact key "Content-Type".
                if (!headers.containsKey("Content-Type")) {
                    connection.setRequestProperty("Content-Type", "application/json");
                }
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            int code = connection.getResponseCode();
            // For example, a 404 becomes IOException "HTTP 404 from " followed by the URL as the
            // caller passed it, before rebasing.
            if (code < 200 || code > 299) {
                throw new IOException("HTTP " + code + " from " + url);
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) bytes.write(buffer, 0, n);
                return bytes.toByteArray();
            }
        } finally {
            connection.disconnect();
        }
    }

    /** Puts the lantevel.base_url scheme, host and port in place of the URL's own, when set. */
    static String rebase(String url) {
        String base = System.getProperty("lantevel.base_url", "");
        // An unset or empty property leaves the URL untouched.
        if (base.isEmpty()) return url;
        URI target = URI.create(url);
        URI root = URI.create(base);
        String query = target.getRawQuery() == null ? "" : "?" + target.getRawQuery();
        return root.getScheme() + "://" + root.getRawAuthority() + target.getRawPath() + query;
    }
}
