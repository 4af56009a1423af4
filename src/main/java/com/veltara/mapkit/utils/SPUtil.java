/*
 * Saves and reads string values in a private preferences file named by Contance.SP_SEARCH.
 */
package com.veltara.mapkit.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The search screen's saved texts, in the "spsearch" preferences.
 */
public class SPUtil {

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(Contance.SP_SEARCH, Context.MODE_PRIVATE);
    }

    public static void put(Context context, String key, Object value) {
        // Any value is stored as its String.valueOf text, so get hands back a String, never the
        // original type; a null value is stored as "null".
        prefs(context).edit().putString(key, String.valueOf(value)).apply();
    }

    public static Object get(Context context, String key, Object defaultValue) {
        // The default is converted the same way, except that a null default stays null.
        return prefs(context).getString(key, defaultValue == null ? null : String.valueOf(defaultValue));
    }
}
