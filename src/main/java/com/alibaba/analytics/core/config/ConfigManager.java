/*
 * Keeps the config values in force in one map and, per key, the listeners to tell when its value
 * changes. update writes a whole batch under the lock and collects each changed key with its
 * listener list. It calls those listeners only after releasing the lock, so a listener may read
 * through get without waiting on the update.
 */
package com.alibaba.analytics.core.config;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The config values in force, as the config centre delivers them, and who is told when one of them
 * changes.
 */
public class ConfigManager {

    public interface ConfigChangeListener {
        void onConfigChanged(String key, String newValue);
    }

    private static final ConfigManager instance = new ConfigManager();

    private final Map<String, String> values = new HashMap<String, String>();
    /**
     * The lists are CopyOnWriteArrayList, so update can walk a list outside the lock while
     * addListener appends to it.
     */
    private final Map<String, List<ConfigChangeListener>> listeners = new HashMap<String, List<ConfigChangeListener>>();

    public static ConfigManager getInstance() {
        return instance;
    }

    public synchronized String get(String key) {
        return values.get(key);
    }

    public synchronized void addListener(String key, ConfigChangeListener listener) {
        List<ConfigChangeListener> list = listeners.get(key);
        if (list == null) {
            list = new CopyOnWriteArrayList<ConfigChangeListener>();
            listeners.put(key, list);
        }
        list.add(listener);
    }

    /**
     * Takes these values; each one that changes is told to its key's listeners.
     */
    void update(Map<String, String> configs) {
        Map<String, List<ConfigChangeListener>> changed = new HashMap<String, List<ConfigChangeListener>>();
        synchronized (this) {
            for (Map.Entry<String, String> e : configs.entrySet()) {
                String old = values.put(e.getKey(), e.getValue());
                // A key counts as changed when its value differs by equals or goes from absent to
                // present; repeating the same value tells no one.
                if (old == null ? e.getValue() != null : !old.equals(e.getValue())) {
                    changed.put(e.getKey(), listeners.get(e.getKey()));
                }
            }
        }
        for (Map.Entry<String, List<ConfigChangeListener>> e : changed.entrySet()) {
            for (int i = 0; e.getValue() != null && i < e.getValue().size(); i++) {
                // Listeners get the value from this batch, e.g. {"k":"5"} replacing "3" calls each
                // listener of k with "5".
                e.getValue().get(i).onConfigChanged(e.getKey(), configs.get(e.getKey()));
            }
        }
    }
}
