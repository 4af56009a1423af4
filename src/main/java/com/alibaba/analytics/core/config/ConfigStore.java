/*
 * Abstract contract for storing config maps per group and reading them and the group names back.
 */
package com.alibaba.analytics.core.config;

import java.util.List;
import java.util.Map;

public abstract class ConfigStore {

    public abstract Map<String, String> getConfigs();

    public abstract void putConfigs(String group, Map<String, String> config);

    public abstract List<String> getGroupNames();
}
