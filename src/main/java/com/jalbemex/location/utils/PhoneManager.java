package com.jalbemex.location.utils;

import android.content.Context;
import android.os.Build;

import com.jalbemex.core.utils.Utils;

public class PhoneManager {

    /**
     * The phone's brand.
     */
    public static String getPhoneType() {
        // Build.BRAND gives the brand only; Build.MODEL would give the model.
        return Build.BRAND;
    }

    /**
     * This device's id, as Utils gives it.
     */
    public static String getMac(Context context) {
        return Utils.getMac(context);
    }
}
