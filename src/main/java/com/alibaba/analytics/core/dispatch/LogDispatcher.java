package com.alibaba.analytics.core.dispatch;

import com.alibaba.analytics.core.AnalyticsRuntime;
import com.alibaba.analytics.core.model.Log;
import com.alibaba.analytics.core.model.LogModel;
import com.alibaba.analytics.core.store.LogStoreMgr;
import com.alibaba.analytics.event.Event;
import com.alibaba.analytics.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Buffers logs and writes them to the log store, a batch at a time or when flushed (each one at
 * once in debug mode). Stored logs are announced as event 302.
 */
public class LogDispatcher {

    /**
     * The 20th buffered log writes all 20 in one transaction.
     */
    private static final int BATCH = 20;

    private final List<Log> buffer = new ArrayList<Log>();

    public synchronized void dispatch(LogModel model) {
        buffer.add(new Log(model.toContent()));
        // Buffered logs live only in memory until flush writes them.
        if (buffer.size() >= BATCH || AnalyticsRuntime.getInstance().isDebugMode()) {
            flush();
        }
    }

    public synchronized void flush() {
        if (buffer.isEmpty()) {
            return;
        }
        // If insert throws, the buffer is kept and the logs go out with the next flush.
        LogStoreMgr.getInstance().getLogStore().insert(new ArrayList<Log>(buffer));
        buffer.clear();
        // Posted while this lock is held, so CurrentThread handlers of 302 finish before another
        // log can be buffered.
        EventBus.getInstance().post(new Event(302));
    }
}
