package com.jalbemex.common.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Blocking HTTP calls of the map SDK. Each gives the response body on HTTP 200, null on any other
 * status, and "net_error" when the server cannot be reached.
 * <p>
 * When the system property "rtmap.server" holds a server address (such as http://127.0.0.1:8080),
 * every request goes there instead, with its path and query kept.
 */
public class RMHttpUtil {

    public static final String SERVER_PROPERTY = "rtmap.server";

    /**
     * Milliseconds, applied to the connect and the read timeout separately.
     */
    private static final int TIMEOUT = 10000;

    /**
     * Sends the named values form-encoded: method 0 as a GET query, any other method as a POST
     * body. A null value is left out.
     */
    public static String connInfo(int method, String url, String[] names, String[] values) {
        String form = form(names, values);
        if (method == 0) {
            // The form is joined with & when the url already has a query: "a?x=1" with form "y=2"
            // gives "a?x=1&y=2". An empty form leaves the url as it is.
            return request("GET", form.isEmpty() ? url : url + (url.contains("?") ? "&" : "?") + form, null, null, TIMEOUT);
        }
        return request("POST", url, "application/x-www-form-urlencoded", form, TIMEOUT);
    }

    /**
     * Posts the named values form-encoded.
     */
    public static String connInfo(String url, String[] names, String[] values) {
        return connInfo(1, url, names, values);
    }

    public static String postConnection(String url, String json) {
        return postConnection(url, json, TIMEOUT);
    }

    /**
     * Posts a JSON body, waiting at most timeout milliseconds to connect and as long to read.
     */
    public static String postConnection(String url, String json, int timeout) {
        return request("POST", url, "application/json; charset=utf-8", json, timeout);
    }

    private static String form(String[] names, String[] values) {
        StringBuilder sb = new StringBuilder();
        try {
            for (int i = 0; i < names.length; i++) {
                // A null value drops its name as well. values is indexed by names, so it must have
                // at least as many entries as names.
                if (values[i] != null) {
                    // The separator goes before every pair but the first, so a skipped null leaves
                    // no stray &.
                    sb.append(sb.length() == 0 ? "" : "&").append(URLEncoder.encode(names[i], "UTF-8"))
                            .append('=').append(URLEncoder.encode(values[i], "UTF-8"));
                }
            }
        } catch (UnsupportedEncodingException e) {
            // Every Java platform supports UTF-8, so this path is not expected to run.
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }

    /**
     * The address a request goes to: the url, or its path and query on the configured server.
     */
    private static String target(String url) {
        String server = System.getProperty(SERVER_PROPERTY);
        if (server == null || server.isEmpty()) {
            return url;
        }
        int path = url.indexOf('/', url.indexOf("://") + 3);
        return server.replaceAll("/+$", "") + (path < 0 ? "/" : url.substring(path));
    }

    private static String request(String method, String url, String contentType, String body, int timeout) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(target(url)).openConnection();
            conn.setRequestMethod(method);
            conn.setConnectTimeout(timeout);
            conn.setReadTimeout(timeout);
            // Only a request with a body opens the output stream; a GET sends none.
            if (body != null) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", contentType);
                OutputStream out = conn.getOutputStream();
                out.write(body.getBytes("UTF-8"));
                out.close();
            }
            // Any status but 200, other 2xx codes included, gives null, not "net_error".
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
            in.close();
            // The body is decoded as UTF-8 whatever charset the response names.
            return bytes.toString("UTF-8");
        } catch (IOException e) {
            // This also covers a malformed url and timeouts. Callers tell this case from a non-200
            // null by this string.
            return "net_error";
        } finally {
            // Runs on every path, the early null return included.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
