package com.alibaba.analytics.core.store;

import com.alibaba.analytics.core.AnalyticsRuntime;

/**
 * Holds the log store of the analytics process, opened on first use.
 */
public class LogStoreMgr {

    private static final LogStoreMgr instance = new LogStoreMgr();

    private LogStore logStore;

    public static LogStoreMgr getInstance() {
        return instance;
    }

    public synchronized LogStore getLogStore() {
        if (logStore == null) {
            // Needs the context set by AnalyticsRuntime.init, so first use must come after it.
            logStore = new LogStore(AnalyticsRuntime.getInstance().getContext());
        }
        return logStore;
    }
}
