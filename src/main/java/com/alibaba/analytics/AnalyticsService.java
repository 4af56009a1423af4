package com.alibaba.analytics;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Hosts the analytics binder pool: a host app binds it, calls initAnalytics, then asks
 * queryBinder("com.alibaba.analytics.IAnalyticsImpl") for the analytics interface.
 */
public class AnalyticsService extends Service {

    /**
     * One binder for the whole service, so every client that binds shares the same pool.
     */
    private final IBinder pool = new IBinderPoolImpl();

    @Override
    public void onCreate() {
        super.onCreate();
        // Android runs onCreate before any onBind, so the application is set before a client can
        // call in.
        AnalyticsMgr.init(getApplication());
    }

    @Override
    public IBinder onBind(Intent intent) {
        return pool;
    }
}
