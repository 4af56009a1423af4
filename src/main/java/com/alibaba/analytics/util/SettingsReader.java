package com.alibaba.analytics.util;

import android.content.Context;
import android.provider.Settings;

/**
 * A setting of the device (Settings.System), such as one a tester sets on it.
 */
public class SettingsReader {

    public static String read(Context context, String name) {
        // A failure of the settings provider reads as an unset setting, null.
        try {
            return Settings.System.getString(context.getContentResolver(), name);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
