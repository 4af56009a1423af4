/*
 * Static helpers for converting dp to pixels, reading the device id and the Bluetooth state,
 * finding the caller on the stack, and logging errors under one tag.
 */
package com.jalbemex.core.utils;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.provider.Settings;

public class Utils {

    public static int dp2px(Context context, float dp) {
        // Adding 0.5 before the int cast rounds non-negative values to the nearest pixel. At
        // density 1.5, 3 dp gives 4.5 + 0.5, which is 5 px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * This device's id (the system's Android id).
     */
    public static String getMac(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static boolean isBluetoothEnable() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // A device without Bluetooth has no default adapter, and that reads as disabled.
        return adapter != null && adapter.isEnabled();
    }

    /**
     * The frame of the method that called one of the three below.
     */
    private static StackTraceElement caller() {
        // The fixed index 3 holds only while those three methods call this one directly; another
        // wrapper in between shifts the frame.
        return Thread.currentThread().getStackTrace()[3];
    }

    public static String getClassInfo() {
        return caller().getClassName();
    }

    public static String getMethodName() {
        return caller().getMethodName();
    }

    public static String getLineInfo() {
        StackTraceElement e = caller();
        return e.getFileName() + ":" + e.getLineNumber();
    }

    public static class Log {

        private static final String TAG = "RTMap";

        public static void e(String msg) {
            android.util.Log.e(TAG, msg);
        }
    }
}
