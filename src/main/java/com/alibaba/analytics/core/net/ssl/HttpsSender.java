/*
 * Posts one JSON batch per call to the configured HTTPS URL and reports whether the server
 * accepted it. create yields null when no URL is configured, so callers get no sender rather than
 * one with an empty target.
 */
package com.alibaba.analytics.core.net.ssl;

import android.text.TextUtils;

import com.alibaba.analytics.core.upload.sender.Sender;
import com.alibaba.analytics.util.AnalyticsLogger;

import java.io.OutputStream;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

/**
 * Posts log batches over HTTPS to the upload URL HttpsHostConfig gives, checking the server with
 * AnalyticsTrustManager and its name with HostMatchVerifier.
 */
public class HttpsSender implements Sender {

    private final String url;

    private HttpsSender(String url) {
        this.url = url;
    }

    /**
     * A sender to the configured upload URL, or null when there is none.
     */
    public static HttpsSender create() {
        String url = HttpsHostConfig.getInstance().getHttpsUrl();
        return TextUtils.isEmpty(url) ? null : new HttpsSender(url);
    }

    @Override
    public boolean send(String batch) {
        HttpsURLConnection conn = null;
        try {
            URL target = new URL(url);
            SSLContext ssl = SSLContext.getInstance("TLS");
            // Null key managers send no client certificate, and a null random source leaves the
            // default one.
            ssl.init(null, AnalyticsTrustManager.getTrustManagers(), null);
            conn = (HttpsURLConnection) target.openConnection();
            conn.setSSLSocketFactory(ssl.getSocketFactory());
            // Hands the host parsed from this URL to HostMatchVerifier, which the connection
            // consults for its name check.
            conn.setHostnameVerifier(new HostMatchVerifier(target.getHost()));
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            OutputStream out = conn.getOutputStream();
            out.write(batch.getBytes("UTF-8"));
            // Closing the stream ends the request body before the response code is read.
            out.close();
            // Only 200 counts as taken; any other code, a 10 s timeout or any exception returns
            // false, and AbstractLogUploader then keeps the logs in the store.
            return conn.getResponseCode() == HttpsURLConnection.HTTP_OK;
        } catch (Exception e) {
            AnalyticsLogger.w("HttpsSender", e);
            return false;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
