package com.alibaba.analytics;

import android.app.Application;

/**
 * The analytics process's application, and the in-process delegate a host may hand in.
 */
public class AnalyticsMgr {

    /**
     * Null until AnalyticsService.onCreate runs init.
     */
    private static Application application;
    private static AnalyticsDelegate delegate;

    public static void init(Application app) {
        application = app;
    }

    public static Application getApplication() {
        return application;
    }

    /**
     * Log maps go to the delegate instead of the log store while one is set; null removes it.
     */
    public static void setAnalyticsDelegate(AnalyticsDelegate analyticsDelegate) {
        // Only one delegate is held; setting another replaces the one before.
        delegate = analyticsDelegate;
    }

    public static AnalyticsDelegate getAnalyticsDelegate() {
        return delegate;
    }
}
