/*
 * Holds the upload modes by name and keeps the current one started. Construction starts the
 * interval mode at once and registers it under "default" and its own name, then adds the real-time
 * debug mode. switchMode stops the current mode and starts the named one; an unknown name changes
 * nothing.
 */
package com.alibaba.analytics.core.upload.mode;

import java.util.Hashtable;
import java.util.Map;

public class UploadModeManager {

    private static volatile UploadModeManager instance = null;
    private UploadMode currentMode;
    private Map<String, UploadMode> modes;

    private UploadModeManager() {
        modes = new Hashtable<String, UploadMode>();

        IntervalUploadMode defaultMode = new IntervalUploadMode();
        currentMode = defaultMode;
        currentMode.start();
        modes.put("default", defaultMode);
        modes.put(defaultMode.getModeName(), defaultMode);

        RealTimeDebugUploadMode realTimeMode = new RealTimeDebugUploadMode();
        modes.put(realTimeMode.getModeName(), realTimeMode);
    }

    public static UploadModeManager getInstance() {
        if (instance == null) {
            synchronized (UploadModeManager.class) {
                if (instance == null) {
                    instance = new UploadModeManager();
                }
            }
        }
        return instance;
    }

    public UploadMode getCurrentMode() {
        return currentMode;
    }

    public void switchMode(String modeName) {
        UploadMode mode = modes.get(modeName);
        if (mode != null) {
            // Switching to the mode already current stops and restarts it, which for the interval
            // mode schedules its task again with no delay.
            currentMode.stop();
            currentMode = mode;
            currentMode.start();
        }
    }
}
