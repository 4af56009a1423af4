/*
 * Holds the single LogDispatcher of the process, so every dispatch shares one buffer.
 */
package com.alibaba.analytics.core.dispatch;

public class DispatcherHolder {

    private static final DispatcherHolder instance = new DispatcherHolder();

    private final LogDispatcher logDispatcher = new LogDispatcher();

    public static DispatcherHolder getInstance() {
        return instance;
    }

    public LogDispatcher getLogDispatcher() {
        return logDispatcher;
    }
}
