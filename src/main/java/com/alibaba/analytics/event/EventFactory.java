/*
 * Wraps the log map, unchecked, in a LogEvent of the given type, without copying it.
 */
package com.alibaba.analytics.event;

import java.util.Map;

public class EventFactory {

    public static LogEvent create(int type, Map logMap) {
        return new LogEvent(type, logMap);
    }
}
