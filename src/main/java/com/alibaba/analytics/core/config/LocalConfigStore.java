/*
 * Keeps each config group's values as one preference entry named after the group. putConfigs
 * writes an entry and getConfigs reads all of them back together, for BaseConfigCenter to load
 * into ConfigManager.
 */
package com.alibaba.analytics.core.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.analytics.core.config.entity.ConfigEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The config groups last received, kept in the "ut_config" preferences as ConfigUtils writes them,
 * so the last config applies from the start.
 */
class LocalConfigStore extends ConfigStore {

    private final SharedPreferences prefs;

    LocalConfigStore(Context context) {
        prefs = context.getSharedPreferences("ut_config", Context.MODE_PRIVATE);
    }

    @Override
    public Map<String, String> getConfigs() {
        Map<String, String> all = new HashMap<String, String>();
        // Every key in the preferences counts as a group; on a key shared by two groups, the
        // winner depends on the unspecified order of the key set.
        for (String group : getGroupNames()) {
            String content = prefs.getString(group, "");
            if (!content.isEmpty()) {
                all.putAll(ConfigUtils.stringToMap(content));
            }
        }
        return all;
    }

    @Override
    public void putConfigs(String group, Map<String, String> config) {
        ConfigEntity entity = ConfigUtils.createConfig(group, config, System.currentTimeMillis());
        // apply writes to disk in the background, so the value is visible in this process at once
        // but may not yet be on disk.
        prefs.edit().putString(entity.getGroupName(), entity.getContent()).apply();
    }

    @Override
    public List<String> getGroupNames() {
        return new ArrayList<String>(prefs.getAll().keySet());
    }
}
