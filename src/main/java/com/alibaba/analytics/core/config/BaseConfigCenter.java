package com.alibaba.analytics.core.config;

import com.alibaba.analytics.core.AnalyticsRuntime;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Brings the config groups analytics watches into ConfigManager: those stored from before at
 * init, and each group as the config centre delivers it.
 */
public abstract class BaseConfigCenter {

    protected final List<String> groupNameList = Arrays.asList("ut_analytics");

    private ConfigStore store;

    /**
     * Starts the config centre: the remote one when its library is there, else the stored config.
     */
    public static void startConfigCenter() {
        BaseConfigCenter center;
        try {
            // Probing the class first lets analytics run without the remote library; its absence
            // is not an error.
            Class.forName("com.taobao.orange.OrangeConfig");
            center = new OrangeConfigCenter();
        } catch (ClassNotFoundException e) {
            center = new ConfigInitTask();
        }
        center.start();
    }

    public abstract void start();

    /**
     * Opened on first use, which comes after init has given the runtime its context.
     */
    private synchronized ConfigStore store() {
        if (store == null) {
            store = new LocalConfigStore(AnalyticsRuntime.getInstance().getContext());
        }
        return store;
    }

    void init() {
        ConfigManager.getInstance().update(store().getConfigs());
    }

    void updateGroupConfigs(String group, Map<String, String> configs) {
        // Stored before applying, so what listeners act on is also what the next start loads.
        store().putConfigs(group, configs);
        ConfigManager.getInstance().update(configs);
    }
}
