package com.alibaba.analytics.util;

/**
 * Whether the app is in the foreground, as the host reports it; a change is told to the
 * AppStatusMonitor's listeners.
 */
public class AppStatusUtil {

    /**
     * Starts as foreground, so a first report of foreground tells no one.
     */
    private static volatile boolean foreground = true;

    public static void setForeground(boolean isForeground) {
        boolean changed = foreground != isForeground;
        foreground = isForeground;
        // Listeners hear only changes, not repeated reports of the same state.
        if (changed) {
            AppStatusMonitor.notifyListeners(isForeground);
        }
    }
}
