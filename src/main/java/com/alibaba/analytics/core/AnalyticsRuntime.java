package com.alibaba.analytics.core;

import android.app.Application;
import android.content.Context;

import com.alibaba.analytics.core.config.BaseConfigCenter;
import com.alibaba.analytics.core.dispatch.DispatcherHolder;
import com.alibaba.analytics.core.model.LogModel;
import com.alibaba.analytics.core.session.SessionManager;
import com.alibaba.analytics.core.upload.event.UploadEventManager;
import com.alibaba.analytics.core.upload.mode.UploadModeManager;
import com.ut.mini.internal.builder.UTHitBuilder;

import java.util.HashMap;
import java.util.Map;

/**
 * The analytics state of this process: its context, the page and global properties, the debug
 * mode and the features switched off. Events, raw logs and page events become logs here, with the
 * global properties, then the page's, then their own fields, and the session.
 */
public class AnalyticsRuntime {

    private static final AnalyticsRuntime instance = new AnalyticsRuntime();

    private volatile Context context;
    private volatile boolean initialized;
    private Map<String, String> pageProperties;
    private Map<String, String> globalProperties = new HashMap<String, String>();
    private volatile boolean debugMode;
    private volatile long disabledFlags;

    public static AnalyticsRuntime getInstance() {
        return instance;
    }

    /**
     * Runs once; later calls, and a call without an application, do nothing. Starts the upload
     * queue, the upload timer (or the real-time mode in debug mode) and the config centre.
     */
    public synchronized void init(Application application) {
        if (initialized || application == null) {
            return;
        }
        // Set before the steps below, since the config store opened by startConfigCenter reads
        // this context.
        context = application.getApplicationContext();
        // Set before setDebugMode below, which switches the upload mode only once initialized is
        // true.
        initialized = true;
        UploadEventManager.getInstance().start();
        UploadModeManager.getInstance();
        // A debug mode chosen before init was only recorded; it takes effect here.
        if (debugMode) {
            setDebugMode(true);
        }
        BaseConfigCenter.startConfigCenter();
    }

    public boolean isInitialized() {
        return initialized;
    }

    public Context getContext() {
        return context;
    }

    public void pushEvent(UTHitBuilder builder) {
        dispatch(builder.build());
    }

    public void pushLog(String content) {
        Map<String, String> fields = new HashMap<String, String>();
        fields.put("_log", content);
        dispatch(fields);
    }

    public void sendEvent(String page, String uri, String uriQuery) {
        Map<String, String> fields = UTHitBuilder.toProperties(uriQuery);
        fields.put("_page", page);
        fields.put("_uri", uri);
        dispatch(fields);
    }

    private void dispatch(Map<String, String> fields) {
        Map<String, String> log;
        synchronized (this) {
            // Only the copy is made under the lock, so property changes from other threads never
            // reach a half-built log.
            log = new HashMap<String, String>(globalProperties);
            if (pageProperties != null) {
                log.putAll(pageProperties);
            }
        }
        // Later layers win for a shared name: global {a=1, b=1}, page {b=2} and fields {b=3} give
        // a=1, b=3.
        log.putAll(fields);
        SessionManager session = SessionManager.getInstance();
        // Written last, so a field named _session, _seq or _time is always replaced.
        log.put("_session", session.getSessionId());
        log.put("_seq", String.valueOf(session.nextSequence()));
        log.put("_time", String.valueOf(System.currentTimeMillis()));
        DispatcherHolder.getInstance().getLogDispatcher().dispatch(new LogModel(log));
    }

    public synchronized Map<String, String> getPageProperties() {
        return pageProperties;
    }

    public synchronized void setPageProperties(Map<String, String> properties) {
        // Copied, so later changes to the caller's map do not reach logs.
        pageProperties = properties == null ? null : new HashMap<String, String>(properties);
    }

    public synchronized void removePropertyKey(String key) {
        if (pageProperties != null) {
            pageProperties.remove(key);
        }
    }

    public synchronized void setGlobalProperties(Map<String, String> properties) {
        // Null clears the global properties instead of leaving the old ones.
        globalProperties = properties == null ? new HashMap<String, String>() : new HashMap<String, String>(properties);
    }

    /**
     * In debug mode each log is uploaded as it is stored; otherwise on the upload timer.
     */
    public void setDebugMode(boolean debug) {
        debugMode = debug;
        // Before init only the flag is kept; init applies it.
        if (initialized) {
            UploadModeManager.getInstance().switchMode(debug ? "real_time_debug" : "interval");
        }
    }

    public boolean isDebugMode() {
        return debugMode;
    }

    /**
     * Ends the session; the next log opens a new one, with no page properties.
     */
    public void stopSession() {
        SessionManager.getInstance().endSession();
        // Page properties belong to the session, so they end with it.
        setPageProperties(null);
    }

    /**
     * Switches features off: 1 the telephony device id, 2 the subscriber id.
     */
    public void setDisabledFlags(long flags) {
        // A bit mask: 3 switches off both features.
        disabledFlags = flags;
    }

    public boolean isDisabled(long flag) {
        // True when any bit of flag is set, so isDisabled(3) holds with either feature off.
        return (disabledFlags & flag) != 0;
    }
}
