package com.alibaba.analytics.util;

import android.content.Context;

/**
 * Settings kept by the app, in the "ut_setting" preferences.
 */
public class PersistentSettings {

    public static String getString(Context context, String key) {
        // null when the key was never set.
        return context.getSharedPreferences("ut_setting", Context.MODE_PRIVATE).getString(key, null);
    }
}
