package com.alibaba.analytics;

import java.util.Map;

/**
 * A host's own handling of valid log maps, in the analytics process.
 */
public interface AnalyticsDelegate {

    /**
     * One call per log map, while the delegate set through AnalyticsMgr stays in place.
     */
    void dispatchLogMap(Map<String, String> logMap);
}
