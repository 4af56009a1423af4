/*
 * Keeps the map passed in, not a copy, so later changes to it show through getLogMap.
 */
package com.alibaba.analytics.event;

import java.util.Map;

/**
 * An event carrying a log map.
 */
public class LogEvent extends Event {

    private final Map<String, String> logMap;

    public LogEvent(int type, Map<String, String> logMap) {
        super(type);
        this.logMap = logMap;
    }

    public Map<String, String> getLogMap() {
        return logMap;
    }
}
