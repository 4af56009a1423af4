package com.alibaba.analytics.core.upload;

import com.alibaba.analytics.core.AnalyticsRuntime;
import com.alibaba.analytics.core.upload.event.UploadEventManager;

/**
 * Starts uploads and tells whether they may run.
 */
public class UploadManager {

    private static final UploadManager instance = new UploadManager();

    public static UploadManager getInstance() {
        return instance;
    }

    /**
     * Queues an upload of the stored logs now.
     */
    public void triggerUpload() {
        UploadEventManager.getInstance().post(UploadEventManager.getInstance().getDefaultEvent());
    }

    /**
     * Uploads stay off until the runtime has its context.
     */
    public boolean isStopped() {
        // Follows init directly; there is no separate stop or start.
        return !AnalyticsRuntime.getInstance().isInitialized();
    }
}
