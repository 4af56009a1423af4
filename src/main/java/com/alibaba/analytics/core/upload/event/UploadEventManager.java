/*
 * Runs queued upload events one at a time on a single scheduled worker loop. start marks the
 * manager running and schedules the loop only if none is alive, while stop only clears the flag,
 * so the loop ends once its take returns and isLooping sees running false. post accepts events
 * only while running and refuses one equal to an event already waiting. The default event is what
 * the upload modes post on each trigger.
 */
package com.alibaba.analytics.core.upload.event;

import com.alibaba.analytics.util.AnalyticsLogger;
import com.alibaba.analytics.util.ScheduleManager;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class UploadEventManager implements Runnable {
    private static BlockingQueue<UploadEvent> queue;
    private volatile boolean running;
    /**
     * Whether a worker loop is alive; read and written only under the instance lock.
     */
    private boolean looping;
    private UploadEvent defaultEvent;

    private static UploadEventManager instance = null;

    private UploadEventManager() {
        running = false;
        queue = new LinkedBlockingQueue<UploadEvent>();
        defaultEvent = CustomUploadEvent.getInstance();
    }

    public static UploadEventManager getInstance() {
        if (instance == null) {
            synchronized (UploadEventManager.class) {
                if (instance == null) {
                    instance = new UploadEventManager();
                }
            }
        }
        return instance;
    }

    synchronized public void start() {
        if (!running) {
            running = true;
            // A loop still waiting in take after a stop goes on, so a second loop is never scheduled.
            if (!looping) {
                looping = true;
                ScheduleManager.getInstance().schedule2(null, getInstance(), 0);
            }
        }
    }

    synchronized public void stop() {
        running = false;
    }

    @Override
    public void run() {
        while (isLooping()) {
            try {
                // Blocks until an event arrives, so a stopped loop leaves only after take returns.
                UploadEvent event = queue.take();
                AnalyticsLogger.d("UploadEventMgr", "UploadEventQueue size", queue.size());
                event.upload();
            } catch (Throwable e) {
                AnalyticsLogger.d("UploadEventMgr", e);
            }
        }
    }

    /**
     * The loop ends only here, under the lock start takes, so a start either keeps it or sees it ended.
     */
    private synchronized boolean isLooping() {
        looping = running;
        return looping;
    }

    public boolean post(UploadEvent event) {
        if (event == null || !running) {
            return false;
        }

        // contains compares with equals, so posting the default event twice before it is taken
        // returns false the second time.
        if (!queue.contains(event)) {
            try {
                queue.put(event);
                AnalyticsLogger.d("UploadEventMgr", "UploadEventQueue post", event.getType(),
                        "size", queue.size());
            } catch (Exception e) {
                AnalyticsLogger.d("UploadEventMgr", e);
                return false;
            }
        } else {
            AnalyticsLogger.d("UploadEventMgr", "UploadEvent in UploadEventQueue", event.getType());
            return false;
        }

        return true;
    }

    public UploadEvent getDefaultEvent() {
        return defaultEvent;
    }

}
