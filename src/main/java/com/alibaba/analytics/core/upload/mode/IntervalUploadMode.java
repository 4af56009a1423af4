/*
 * Posts the default upload event on a repeating timer whose period depends on whether the app is
 * in the foreground. start schedules the task to run at once and registers for app status changes;
 * stop unregisters and cancels the pending future. The foreground and background callbacks
 * recompute the period and reschedule the task only when the period changed. All of these share
 * the instance lock with the task, so interval, foreground and future change under one lock.
 */
package com.alibaba.analytics.core.upload.mode;

import com.alibaba.analytics.core.AnalyticsRuntime;
import com.alibaba.analytics.core.config.SystemConfigMgr;
import com.alibaba.analytics.core.upload.event.UploadEventManager;
import com.alibaba.analytics.util.AnalyticsLogger;
import com.alibaba.analytics.util.AppInfoUtils;
import com.alibaba.analytics.util.AppStatusMonitor;
import com.alibaba.analytics.util.ScheduleManager;

import java.util.concurrent.ScheduledFuture;

class IntervalUploadMode implements AppStatusMonitor.AppStatusListener, UploadMode {

    private boolean foreground = false;
    /**
     * Period in milliseconds of the last scheduled run; the status callbacks compare against it to
     * skip needless rescheduling.
     */
    private long interval = 30000L;
    private Runnable task;
    private ScheduledFuture future;

    public IntervalUploadMode() {

        // Read once here; after this only the status callbacks change it.
        foreground = AppInfoUtils.isAppOnForeground(
                AnalyticsRuntime.getInstance()
                        .getContext());

        // Self-rescheduling task: each run posts the event, then schedules itself with a freshly
        // computed interval, so config changes apply from the next tick. It runs under the mode's
        // lock, and a run whose future stop has cancelled ends the chain.
        task = new Runnable() {
            @Override
            public void run() {
                synchronized (IntervalUploadMode.this) {
                    if (future != null && future.isCancelled()) {
                        return;
                    }
                    AnalyticsLogger.d("IntervalUploadMode", "post CustomUploadEvent");
                    UploadEventManager.getInstance().post(UploadEventManager.getInstance().getDefaultEvent());

                    interval = computeInterval();
                    future = ScheduleManager.getInstance().schedule2(future, task, interval);
                }
            }
        };
    }

    @Override
    public synchronized void start() {
        future = ScheduleManager.getInstance().schedule2(future, task, 0);
        AppStatusMonitor.registerListener(this);
    }

    @Override
    public synchronized void stop() {
        AppStatusMonitor.unregisterListener(this);
        if (future != null) {
            future.cancel(true);
        }
    }

    @Override
    public synchronized void onBackground() {
        foreground = false;
        long f = computeInterval();
        // Example: moving to the background with bu unset changes the period from 30000 to 300000,
        // so the task is rescheduled with the longer delay; an unchanged period leaves the pending
        // run alone.
        if (interval != f) {
            interval = f;
            future = ScheduleManager.getInstance().schedule2(future, task, interval);
        }
    }

    @Override
    public synchronized void onForeground() {
        foreground = true;
        long f = computeInterval();
        if (interval != f) {
            interval = f;
            future = ScheduleManager.getInstance().schedule2(future, task, interval);
        }
    }

    /**
     * Turns config seconds into milliseconds. In the foreground it uses fu, falls back to 30000
     * when the result is 0 and raises anything lower to 25000. In the background it uses bu, falls
     * back to 300000 and raises anything lower to 180000. Example: fu = 10 gives 10000, raised to
     * 25000; bu = 600 gives 600000, kept as is.
     */
    private long computeInterval() {
        long interval = 0;
        if (foreground) {
            interval = SystemConfigMgr.getInstance().getInt("fu") * 1000;
            if (interval == 0) {
                interval = 30000L;
                AnalyticsLogger.d("IntervalUploadMode", "DEFAULT_FOREGROUND_INTERVAL", 30000);
                return interval;
            }
            if (interval < 25000L) {
                interval = 25000L;
            }
        } else {
            interval = SystemConfigMgr.getInstance().getInt("bu") * 1000;
            if (interval == 0) {
                interval = 300000L;
                AnalyticsLogger.d("IntervalUploadMode", "DEFAULT_BACKGROUND_INTERVAL", interval);
                return interval;
            }
            if (interval < 180000L) {
                interval = 180000L;
            }
        }
        AnalyticsLogger.d("IntervalUploadMode", "IsAppOnForeground", foreground, "CurrentUploadInterval", interval);
        return interval;
    }

    /**
     * Key under which UploadModeManager registers this mode.
     */
    public String getModeName() {
        return "interval";
    }
}
