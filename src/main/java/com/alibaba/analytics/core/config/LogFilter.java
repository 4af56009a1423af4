package com.alibaba.analytics.core.config;

import java.util.Map;

/**
 * Which log maps are kept: those with at least one field, every name a non-empty text and every
 * value a text or nothing.
 */
public class LogFilter {

    private static final LogFilter instance = new LogFilter();

    public static LogFilter getInstance() {
        return instance;
    }

    /**
     * Takes a raw Map so any map can be checked; true means every entry is String to String or
     * String to null.
     */
    public boolean isValid(Map map) {
        if (map == null || map.isEmpty()) {
            return false;
        }
        for (Object entry : map.entrySet()) {
            Map.Entry e = (Map.Entry) entry;
            // An empty name or a value that is not text rejects the whole map.
            if (!(e.getKey() instanceof String) || ((String) e.getKey()).isEmpty()
                    || (e.getValue() != null && !(e.getValue() instanceof String))) {
                return false;
            }
        }
        return true;
    }
}
