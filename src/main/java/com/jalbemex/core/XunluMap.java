package com.jalbemex.core;

import android.content.Context;

import com.jalbemex.common.utils.RMConfig;
import com.jalbemex.core.utils.Utils;

/**
 * The map SDK's settings: the API key (the manifest's RTMAP_KEY) and this device's user id. Both
 * are null until init.
 */
public class XunluMap {

    private static XunluMap instance;

    private String apiKey;
    private String userId;

    /**
     * Synchronized, so threads racing on first use share one instance.
     */
    public static synchronized XunluMap getInstance() {
        if (instance == null) {
            instance = new XunluMap();
        }
        return instance;
    }

    /**
     * Call before reading either value. Calling again reads the manifest and the device id anew.
     */
    public void init(Context context) {
        apiKey = RMConfig.getMetaData(context, "RTMAP_KEY");
        userId = Utils.getMac(context);
    }

    public String getApiKey() {
        return apiKey;
    }

    public String getUserId() {
        return userId;
    }
}
