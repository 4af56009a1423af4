/*
 * Writes every line under one Android log tag. The caller's tag and key/value arguments become the
 * message, and the first Throwable among them is passed as the exception.
 */
package com.alibaba.analytics.util;

import android.util.Log;

/**
 * The analytics log: debug lines only while debug is on, warnings and errors always. Each line is
 * the tag's message and key/value pairs.
 */
public class AnalyticsLogger {

    private static final String TAG = "Analytics";
    /**
     * Volatile, so a switch made on one thread applies to logging on every other thread.
     */
    private static volatile boolean debug = false;

    public static void setDebugEnabled(boolean enabled) {
        debug = enabled;
    }

    public static boolean isDebug() {
        return debug;
    }

    public static void d(String tag, Object... kv) {
        if (debug) {
            Log.d(TAG, line(tag, kv), throwable(kv));
        }
    }

    public static void w(String tag, Object... kv) {
        Log.w(TAG, line(tag, kv), throwable(kv));
    }

    public static void e(String tag, Throwable t) {
        Log.e(TAG, tag, t);
    }

    public static void error(String tag, String msg) {
        Log.e(TAG, tag + " " + msg);
    }

    public static void exception(String tag, Throwable t, Object... extra) {
        Log.e(TAG, line(tag, extra), t);
    }

    public static void logDebug(String tag, Object... kv) {
        d(tag, kv);
    }

    public static void logWarning(String tag, Object... kv) {
        w(tag, kv);
    }

    public static void logError(String tag, Throwable t) {
        e(tag, t);
    }

    private static String line(String tag, Object... kv) {
        StringBuilder sb = new StringBuilder(String.valueOf(tag));
        for (int i = 0; i < kv.length; i++) {
            if (!(kv[i] instanceof Throwable)) {
                // Even positions start a key with a space and odd ones add a value with "=", so
                // ("Up", "n", 3) gives "Up n=3"; a skipped Throwable still takes up its position.
                sb.append(i % 2 == 0 ? " " : "=").append(kv[i]);
            }
        }
        return sb.toString();
    }

    private static Throwable throwable(Object... kv) {
        // Only the first Throwable is attached, and null is returned when there is none.
        for (Object o : kv) {
            if (o instanceof Throwable) {
                return (Throwable) o;
            }
        }
        return null;
    }
}
