package com.taobao.orange;

import android.content.Context;

import com.jalbemex.common.http.RMHttpUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * STAND-IN for the remote config library (not served), written from its callers: when a listener
 * registers for groups, it fetches each group's configs from the config server, a group's
 * key/values as JSON, and tells the listener. The server is the local server stand-in, reached
 * through RMHttpUtil's "rtmap.server" setting.
 */
public class OrangeConfig {

    private static final String CONFIG_URL = "https://orange.example/orange/config";

    private static final OrangeConfig instance = new OrangeConfig();

    private final Map<String, Map<String, String>> configs = new ConcurrentHashMap<String, Map<String, String>>();

    public static OrangeConfig getInstance() {
        return instance;
    }

    public void init(Context context) {
    }

    public void registerListener(final String[] groupNames, final OrangeConfigListenerV1 listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (String group : groupNames) {
                    String json = RMHttpUtil.connInfo(0, CONFIG_URL, new String[]{"group"}, new String[]{group});
                    if (json == null || "net_error".equals(json)) {
                        continue;
                    }
                    try {
                        JSONObject jo = new JSONObject(json);
                        Map<String, String> values = new HashMap<String, String>();
                        for (Iterator<String> keys = jo.keys(); keys.hasNext(); ) {
                            String key = keys.next();
                            values.put(key, jo.getString(key));
                        }
                        configs.put(group, values);
                        listener.onConfigUpdate(group, false);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, "OrangeConfig").start();
    }

    /**
     * The group's configs, or null while they have not come.
     */
    public Map<String, String> getConfigs(String groupName) {
        return configs.get(groupName);
    }
}
