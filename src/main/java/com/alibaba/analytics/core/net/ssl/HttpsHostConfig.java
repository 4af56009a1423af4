package com.alibaba.analytics.core.net.ssl;

import android.text.TextUtils;

import com.alibaba.analytics.util.AnalyticsLogger;
import com.alibaba.analytics.util.PersistentSettings;
import com.alibaba.analytics.util.SettingsReader;
import com.alibaba.analytics.core.config.ConfigManager;
import com.alibaba.analytics.core.AnalyticsRuntime;

class HttpsHostConfig implements ConfigManager.ConfigChangeListener {
    private static HttpsHostConfig instance;
    private String httpsUrl = "";

    private HttpsHostConfig() {
        try {
            // Order matters: the config manager value read last wins over the persisted setting,
            // which wins over the settings file; an exception skips the remaining reads and the
            // listener registration.
            setHost(SettingsReader.read(AnalyticsRuntime.getInstance().getContext(), "utanalytics_https_host"));
            setHost(PersistentSettings.getString(AnalyticsRuntime.getInstance().getContext(), "utanalytics_https_host"));
            setHost(ConfigManager.getInstance().get("utanalytics_https_host"));
            ConfigManager.getInstance().addListener("utanalytics_https_host", this);
        } catch (Throwable th) {
        }
    }

    static synchronized HttpsHostConfig getInstance() {
        if (instance == null) {
            instance = new HttpsHostConfig();
        }
        return instance;
    }

    @Override
    public void onConfigChanged(String key, String newValue) {
        setHost(newValue);
    }

    String getHttpsUrl() {
        AnalyticsLogger.d("HttpsHostPort", "HttpsUrl", this.httpsUrl);
        return this.httpsUrl;
    }

    private void setHost(String host) {
        if (!TextUtils.isEmpty(host)) {
            this.httpsUrl = "https://" + host + "/upload";
        }
    }
}
