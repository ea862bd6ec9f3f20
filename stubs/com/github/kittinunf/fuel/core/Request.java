// Stand-in for Fuel's com.github.kittinunf.fuel.core.Request (see Fuel.java): one HTTP request,
// run with HttpURLConnection on a background thread.
package com.github.kittinunf.fuel.core;

import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class Request {

    private final String method;
    private final String url;
    private final String formBody;

    public Request(String method, String url, String formBody) {
        this.method = method;
        this.url = url;
        this.formBody = formBody;
    }

    /**
     * Runs the request off the main thread and hands the body, read as UTF-8, to the handler on
     * the main looper: success for a 2xx status, failure otherwise or when the request fails.
     */
    public Request responseString(final Handler<String> handler) {
        // Each call starts a new thread of its own, unlike Fuel, which runs requests on a shared
        // executor.
        new Thread(new Runnable() {
            public void run() {
                Response response = new Response(url, -1, null, new byte[0]);
                FuelError error = null;
                try {
                    response = execute();
                    if (response.statusCode / 100 != 2) {
                        error = new FuelError("HTTP " + response.statusCode + " " + response.responseMessage, null);
                    }
                } catch (IOException e) {
                    error = new FuelError(e.toString(), e);
                }
                deliver(handler, response, error);
            }
        }).start();
        return this;
    }

    /**
     * Only the defaults of HttpURLConnection apply here, with no connect or read timeout set,
     * unlike Fuel, which gives every request a default timeout.
     */
    private Response execute() throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod(method);
            if (formBody != null) {
                byte[] bytes = formBody.getBytes(StandardCharsets.UTF_8);
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                connection.setFixedLengthStreamingMode(bytes.length);
                OutputStream out = connection.getOutputStream();
                out.write(bytes);
                out.close();
            }
            int status = connection.getResponseCode();
            InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            if (in != null) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    data.write(buffer, 0, n);
                }
                in.close();
            }
            return new Response(url, status, connection.getResponseMessage(), data.toByteArray());
        } finally {
            connection.disconnect();
        }
    }

    // The callers touch views in their callbacks, so these run on the main thread.
    private void deliver(final Handler<String> handler, final Response response, final FuelError error) {
        new android.os.Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (error == null) {
                    handler.success(Request.this, response, new String(response.data, StandardCharsets.UTF_8));
                } else {
                    handler.failure(Request.this, response, error);
                }
            }
        });
    }

    @Override
    public String toString() {
        return "--> " + method + " (" + url + ")" + (formBody == null ? "" : " " + formBody);
    }
}
