/*
 * Reads an Android system property through reflection on the hidden SystemProperties.get(String).
 */
package com.alibaba.analytics.util;

import android.util.Log;

import java.lang.reflect.Method;

/**
 * Utility class to get system property from android.os.SystemProperties
 */
public class SystemPropertyReader {
    public static String get(String key) {
        String ret = "";
        try {
            Class<?> systemProperties = Class.forName("android.os.SystemProperties");
            Method mthGet = systemProperties.getMethod("get", String.class);
            // The method is static, so the receiver is ignored; any failure is logged and "" is
            // returned.
            ret = (String) mthGet.invoke(systemProperties, key);
        } catch (Exception e) {
            Log.e("SystemProperties", "get() ERROR!!! Exception!", e);
        }
        return ret;
    }
}
