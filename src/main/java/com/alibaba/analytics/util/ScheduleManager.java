/*
 * Gives callers one lazily built scheduled thread pool behind a singleton. submit2 runs a task
 * once as soon as a thread is free. schedule2 runs a task after a delay in milliseconds, first
 * cancelling the passed-in future if it has not finished.
 */
package com.alibaba.analytics.util;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * manage one shared scheduled-executor-service, with multi-threads.
 */
public class ScheduleManager {
    private static final AtomicInteger threadCounter = new AtomicInteger();

    private static ScheduledExecutorService executor = null;

    private static volatile ScheduleManager instance = null;

    private ScheduleManager() {
    }

    public static ScheduleManager getInstance() {
        // Double-checked locking; the volatile field makes the built instance visible to other
        // threads.
        if (instance == null) {
            synchronized (ScheduleManager.class) {
                if (instance == null) {
                    instance = new ScheduleManager();
                }
            }
        }
        return instance;
    }

    /**
     * Callers keep the returned future and pass it back next time, so only the latest scheduled
     * run remains; cancel(true) interrupts a run in progress.
     */
    public final ScheduledFuture schedule2(ScheduledFuture sf, Runnable runnable, long delay) {
        if (sf != null && !sf.isDone()) {
            sf.cancel(true);
        }
        return getExecutor().schedule(runnable, delay, TimeUnit.MILLISECONDS);
    }

    public void submit2(Runnable runnable) {
        try {
            getExecutor().submit(runnable);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Synchronized on the class, so concurrent first calls build only one pool of three
     * low-priority threads.
     */
    private static synchronized ScheduledExecutorService getExecutor() {
        if (executor == null) {
            ThreadFactory threadFactory = new PriorityThreadFactory(Thread.MIN_PRIORITY);
            int initialExecutors = 3;
            executor = Executors.newScheduledThreadPool(initialExecutors, threadFactory);
        }
        return executor;
    }

    static class PriorityThreadFactory implements ThreadFactory {
        private int priority;

        PriorityThreadFactory(int priority) {
            this.priority = priority;
        }

        @Override
        public Thread newThread(Runnable runnable) {
            // The counter is static, so thread names stay distinct across factory instances.
            int threadcount = threadCounter.getAndIncrement();
            Thread result = new Thread(runnable, "UtAnalytics:" + threadcount);
            result.setPriority(priority);
            return result;
        }
    }
}
