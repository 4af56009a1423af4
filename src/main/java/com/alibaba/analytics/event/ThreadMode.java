package com.alibaba.analytics.event;

/**
 * Where a handler runs: on the thread that posts the event, or on the analytics scheduler.
 */
public enum ThreadMode {
    /**
     * BackgroundThread handlers go through ScheduleManager.submit2 instead of running inside post.
     */
    CurrentThread, BackgroundThread
}
