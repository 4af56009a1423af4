/*
 * Keeps a static list of status listeners with no duplicates. When code inside the package calls
 * notifyListeners, each listener gets onForeground or onBackground.
 */
package com.alibaba.analytics.util;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Who is told when the app goes to the background or comes to the foreground.
 */
public class AppStatusMonitor {

    public interface AppStatusListener {
        void onBackground();

        void onForeground();
    }

    /**
     * A copy-on-write list lets listeners register or unregister, even from inside a callback,
     * while notifyListeners iterates over a snapshot.
     */
    private static final List<AppStatusListener> listeners = new CopyOnWriteArrayList<AppStatusListener>();

    public static void registerListener(AppStatusListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public static void unregisterListener(AppStatusListener listener) {
        listeners.remove(listener);
    }

    static void notifyListeners(boolean foreground) {
        for (AppStatusListener listener : listeners) {
            if (foreground) {
                listener.onForeground();
            } else {
                listener.onBackground();
            }
        }
    }
}
