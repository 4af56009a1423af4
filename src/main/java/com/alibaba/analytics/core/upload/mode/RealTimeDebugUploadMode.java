/*
 * Posts the default upload event each time the event bus delivers an event registered under key
 * 302 while the mode is started. start and stop register and unregister the same handler instance,
 * and the handler asks to run on the thread that delivers the event.
 */
package com.alibaba.analytics.core.upload.mode;

import com.alibaba.analytics.core.upload.event.UploadEventManager;
import com.alibaba.analytics.event.Event;
import com.alibaba.analytics.event.EventBus;
import com.alibaba.analytics.event.EventHandler;
import com.alibaba.analytics.event.EventResult;
import com.alibaba.analytics.event.ThreadMode;
import com.alibaba.analytics.util.AnalyticsLogger;

class RealTimeDebugUploadMode implements UploadMode {

    public RealTimeDebugUploadMode() {
    }

    @Override
    public void start() {
        EventBus.getInstance().register(302, handler);
    }

    @Override
    public void stop() {
        EventBus.getInstance().unregister(302, handler);
    }

    public String getModeName() {
        return "real_time_debug";
    }

    private EventHandler handler = new EventHandler() {
        @Override
        public EventResult handleEvent(Event event) {
            AnalyticsLogger.d("RealTimeDebugUploadMode", "handleEvent");
            // The post's outcome is dropped, so a refused duplicate or a stopped manager goes
            // unnoticed here.
            UploadEventManager.getInstance().post(UploadEventManager.getInstance().getDefaultEvent());
            return null;
        }

        @Override
        public ThreadMode getThreadMode() {
            return ThreadMode.CurrentThread;
        }
    };

}
