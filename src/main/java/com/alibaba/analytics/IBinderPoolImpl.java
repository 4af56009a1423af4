/*
 * Serves the pool contract. initAnalytics initializes the analytics runtime with the application
 * from AnalyticsMgr. queryBinder loads the named class through this class's loader without
 * initializing it, checks that it is an IBinder and returns a new instance built with its public
 * no-argument constructor, or null if any step fails.
 */
package com.alibaba.analytics;

import android.os.IBinder;
import android.os.RemoteException;

import com.alibaba.analytics.core.AnalyticsRuntime;
import com.alibaba.analytics.util.AnalyticsLogger;

public class IBinderPoolImpl extends IBinderPoolAidlInterface.Stub  {

    @Override
    public void initAnalytics() throws RemoteException {
        AnalyticsLogger.logDebug("IBinderPoolImpl", "initUT start");
        // Unlike queryBinder, nothing here is caught, so a failure inside init propagates out of
        // the call.
        AnalyticsRuntime.getInstance().init(AnalyticsMgr.getApplication());
        AnalyticsLogger.logDebug("IBinderPoolImpl", "initUT end");
    }

    @Override
    public IBinder queryBinder(String className) throws RemoteException {
        IBinder binder = null;
        try {
            Class<?> cls = Class.forName(className, false, IBinderPoolImpl.class.getClassLoader());
            if (!IBinder.class.isAssignableFrom(cls)) {
                AnalyticsLogger.logWarning("IBinderPoolImpl", "not a binder class: " + className);
                return null;
            }
            // Each call builds a new instance. For example, com.alibaba.analytics.IAnalyticsImpl
            // yields a fresh IAnalyticsImpl, which a client can wrap with
            // IAnalyticsAidlInterface.Stub.asInterface.
            binder = cls.asSubclass(IBinder.class).getConstructor().newInstance();
        } catch (Throwable throwable) {
            AnalyticsLogger.logWarning("IBinderPoolImpl", throwable);
        }
        return binder;
    }
}
