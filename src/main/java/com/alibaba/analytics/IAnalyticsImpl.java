/*
 * Implements the analytics binder contract on the serving side by forwarding each incoming call to
 * in-process singletons: the analytics runtime, the session and upload managers, the log
 * dispatcher and the app-status flag. Every public method wraps its work in a catch of Throwable
 * and only logs failures, so errors are not reported back through the binder reply. Log maps take
 * the longest path. sendLogMap first makes sure the runtime is initialized and filters the map.
 * dispatchLogMap then either hands the map to a registered delegate, or raises event 301 when
 * enabled and builds a LogModel for the log dispatcher.
 */
package com.alibaba.analytics;

import android.os.RemoteException;

import com.alibaba.analytics.core.AnalyticsRuntime;
import com.alibaba.analytics.core.config.LogFilter;
import com.alibaba.analytics.core.dispatch.DispatcherHolder;
import com.alibaba.analytics.core.model.LogModel;
import com.alibaba.analytics.core.session.SessionManager;
import com.alibaba.analytics.core.upload.UploadManager;
import com.alibaba.analytics.event.EventFactory;
import com.alibaba.analytics.event.EventManager;
import com.alibaba.analytics.event.LogEvent;
import com.alibaba.analytics.util.AnalyticsLogger;
import com.alibaba.analytics.util.AppStatusUtil;
import com.ut.mini.internal.builder.UTCustomHitBuilder;
import com.ut.mini.internal.builder.UTHitBuilder;
import com.ut.mini.internal.builder.UTOriginalCustomHitBuilder;

import java.util.HashMap;
import java.util.Map;

/**
 * As a Stub subclass with an implicit public no-argument constructor, this is a Binder that
 * IBinderPoolImpl.queryBinder can create from its class name.
 */
public class IAnalyticsImpl extends IAnalyticsAidlInterface.Stub {

    @Override
    public void sendCustomEvent(boolean isEvent, boolean bAttr, String pageName,
                                String uriQuery) throws RemoteException {
        try {
            UTHitBuilder event = null;
            // isEvent picks the builder. True builds UTCustomHitBuilder from the page name and
            // query and ignores bAttr. False builds UTOriginalCustomHitBuilder, the only builder
            // that receives bAttr; for example, isEvent=false with bAttr=true passes true into it.
            if (isEvent) {
                event = new UTCustomHitBuilder(pageName, uriQuery);
            } else {
                event = new UTOriginalCustomHitBuilder(pageName, uriQuery, bAttr);
            }
            AnalyticsRuntime.getInstance().pushEvent(event);
        } catch (Throwable throwable) {
            AnalyticsLogger.logError("IAnalyticsImpl", throwable);
        }
    }

    @Override
    public void pushLog(String bufferContent) throws RemoteException {
        try {
            AnalyticsRuntime.getInstance().pushLog(bufferContent);
        } catch (VerifyError verifyError) {
            AnalyticsLogger.logError("IAnalyticsImpl", verifyError);
        } catch (Throwable throwable) {
            AnalyticsLogger.logError("IAnalyticsImpl", throwable);
        }
    }

    @Override
    public void removePropertyKey(String key) throws RemoteException {
        try {
            AnalyticsRuntime.getInstance().removePropertyKey(key);
        } catch (VerifyError verifyError) {
            AnalyticsLogger.logError("IAnalyticsImpl", verifyError);
        } catch (Throwable throwable) {
            AnalyticsLogger.logError("IAnalyticsImpl", throwable);
        }
    }

    @Override
    public void sendEvent(String page, String uri, String uriQuery) throws RemoteException {
        try {
            AnalyticsRuntime.getInstance().sendEvent(page, uri, uriQuery);
        } catch (VerifyError verifyError) {
            AnalyticsLogger.logError("IAnalyticsImpl", verifyError);
        } catch (Throwable throwable) {
            AnalyticsLogger.logError("IAnalyticsImpl", throwable);
        }
    }

    @Override
    public void sendLogMap(Map map) throws RemoteException {
        try {
            // Initialization runs before the null check, so even a call with a null map
            // initializes the runtime on first use.
            if(!AnalyticsRuntime.getInstance().isInitialized()){
                AnalyticsRuntime.getInstance().init(AnalyticsMgr.getApplication());
            }
            if (null == map) {
                return;
            }
            // A map the filter rejects is dropped, leaving only a debug log entry.
            if (LogFilter.getInstance().isValid(map)) {
                dispatchLogMap(map);
            } else {
                AnalyticsLogger.logDebug("log discard","aLogMap",map);
            }
        } catch (VerifyError verifyError) {
            AnalyticsLogger.logError("IAnalyticsImpl", verifyError);
        } catch (Throwable throwable) {
            AnalyticsLogger.logError("IAnalyticsImpl", throwable);
        }

    }

    @Override
    public void switchToBackground() throws RemoteException {
        try {
            AnalyticsLogger.logDebug("IAnalyticsImpl", "onSwitchBackground");
            AppStatusUtil.setForeground(false);
        } catch (VerifyError verifyError) {
            AnalyticsLogger.logError("IAnalyticsImpl", verifyError);
        } catch (Throwable throwable) {
            AnalyticsLogger.logError("IAnalyticsImpl", throwable);
        }
    }

    @Override
    public void switchToForeground() throws RemoteException {
        try {
            AnalyticsLogger.logDebug("IAnalyticsImpl", "onSwitchForeground");
            AppStatusUtil.setForeground(true);
        } catch (VerifyError verifyError) {
            AnalyticsLogger.logError("IAnalyticsImpl", verifyError);
        } catch (Throwable throwable) {
            AnalyticsLogger.logError("IAnalyticsImpl", throwable);
        }
    }

    @Override
    public void mergeProperties(Map properties) throws RemoteException {
        try {
            // Builds a new map instead of writing into the runtime's. Existing page properties go
            // in first and incoming ones second, so incoming values win on duplicate keys: current
            // {a=1, b=2} merged with {b=3, c=4} gives {a=1, b=3, c=4}. A null on either side
            // contributes nothing.
            Map<String, String> pageProperties = AnalyticsRuntime.getInstance().getPageProperties();
            Map<String, String> newPageProperties = new HashMap<>();
            if (pageProperties != null) {
                newPageProperties.putAll(pageProperties);
            }
            if (properties != null) {
                newPageProperties.putAll(properties);
            }
            // The merged map replaces the page properties as a whole.
            AnalyticsRuntime.getInstance().setPageProperties(newPageProperties);
        } catch (VerifyError verifyError) {
            AnalyticsLogger.logError("IAnalyticsImpl", verifyError);
        } catch (Throwable throwable) {
            AnalyticsLogger.logError("IAnalyticsImpl", throwable);
        }
    }

    @Override
    public void setPageProperties(Map properties) throws RemoteException {
        try {
            // Unlike mergeProperties, this replaces all page properties with the given map as
            // passed, null included.
            AnalyticsRuntime.getInstance().setPageProperties(properties);
        } catch (VerifyError verifyError) {
            AnalyticsLogger.logError("IAnalyticsImpl", verifyError);
        } catch (Throwable throwable) {
            AnalyticsLogger.logError("IAnalyticsImpl", throwable);
        }
    }

    @Override
    public void onSessionTimeOut() throws RemoteException {
        try {
            AnalyticsLogger.logDebug("IAnalyticsImpl", "sessionTimeOut");
            // Ends the session first and then clears the page properties by storing an empty map
            // through setPageProperties. Later events therefore start without the previous
            // session's page properties.
            SessionManager.getInstance().endSession();
            setPageProperties(new HashMap());
        } catch (VerifyError verifyError) {
            AnalyticsLogger.logError("IAnalyticsImpl", verifyError);
        } catch (Throwable throwable) {
            AnalyticsLogger.logError("IAnalyticsImpl", throwable);
        }
    }

    @Override
    public void turnOnDebug(boolean enable) throws RemoteException {
        try {
            // Debug mode is set on both the runtime and the logger, whereas setLogEnabled changes
            // only the logger.
            AnalyticsRuntime.getInstance().setDebugMode(enable);
            AnalyticsLogger.setDebugEnabled(enable);
        } catch (Throwable throwable) {
            AnalyticsLogger.logError("IAnalyticsImpl", throwable);
        }
    }

    @Override
    public void setLogEnabled(boolean enable) throws RemoteException {
        try {
            AnalyticsLogger.setDebugEnabled(enable);
        } catch (Throwable throwable) {
            AnalyticsLogger.logError("IAnalyticsImpl", throwable);
        }
    }

    @Override
    public void setGlobalProperties(Map properties) throws RemoteException {
        try {
            AnalyticsRuntime.getInstance().setGlobalProperties(properties);
        } catch (Throwable throwable) {
            AnalyticsLogger.logError("IAnalyticsImpl", throwable);
        }
    }

    @Override
    public void stopSession() throws RemoteException {
        try {
            AnalyticsRuntime.getInstance().stopSession();
        } catch (Throwable throwable) {
            AnalyticsLogger.logError("IAnalyticsImpl", throwable);
        }
    }

    @Override
    public void triggerUpload() throws RemoteException {
        try {
            UploadManager.getInstance().triggerUpload();
        } catch (Throwable throwable) {
            AnalyticsLogger.logError("IAnalyticsImpl", throwable);
        }
    }

    @Override
    public void flushLogs() throws RemoteException {
        try {
            // Asks the log dispatcher to flush at once; triggerUpload likewise acts immediately
            // through UploadManager.
            DispatcherHolder.getInstance().getLogDispatcher().flush();
        } catch (Throwable throwable) {
            AnalyticsLogger.logError("IAnalyticsImpl", throwable);
        }
    }

    /*dispatch log*/
    private void dispatchLogMap(Map<String, String> aLogMap) {
        // Guards direct calls; sendLogMap already returns on a null map before reaching here.
        if (aLogMap == null) {
            return;
        }
        // A registered delegate takes over dispatch entirely. The method returns right after
        // handing it the map, so neither event 301 nor the LogModel path runs.
        AnalyticsDelegate aRuntime = AnalyticsMgr.getAnalyticsDelegate();
        if (null != aRuntime) {
            aRuntime.dispatchLogMap(aLogMap);
            return;
        }

        // Event 301 is raised only when the event manager enables it. The map is first copied into
        // a fresh HashMap, so the event holds its own entries, apart from the map given to
        // LogModel.
        if (EventManager.getInstance().isEnabled(301)) {
            Map eventMap = new HashMap();
            eventMap.putAll(aLogMap);
            LogEvent event = EventFactory.create(301,eventMap);
            EventManager.getInstance().addEvent(event);
        }

        // On this path the log is always dispatched, whether or not event 301 was raised.
        LogModel aLogModel = new LogModel(aLogMap);
        DispatcherHolder.getInstance().getLogDispatcher().dispatch(aLogModel);
    }
}
