package com.alibaba.analytics.core.config;

/**
 * The config values read as numbers; they are ConfigManager's values.
 */
public class SystemConfigMgr {

    private static final SystemConfigMgr instance = new SystemConfigMgr();

    public static SystemConfigMgr getInstance() {
        return instance;
    }

    /**
     * The value as a whole number, 0 when it is missing or not a number.
     */
    public int getInt(String key) {
        try {
            // A missing key gives null here and that error is caught too: " 30 " gives 30, "3.5"
            // or no value gives 0.
            return Integer.parseInt(ConfigManager.getInstance().get(key).trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }
}
