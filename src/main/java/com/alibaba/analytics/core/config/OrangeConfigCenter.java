/*
 * Loads configuration groups from the Orange config service and pushes each group's map into
 * updateGroupConfigs. start copies the inherited group list into an array, initializes the service
 * with the runtime context and registers an update listener. It then submits ConfigRetryRunnable,
 * which polls each group until all have returned configs or its six rounds run out.
 */
package com.alibaba.analytics.core.config;

import com.alibaba.analytics.core.AnalyticsRuntime;
import com.alibaba.analytics.util.AnalyticsLogger;
import com.alibaba.analytics.util.ScheduleManager;
import com.taobao.orange.OrangeConfig;
import com.taobao.orange.OrangeConfigListenerV1;

import java.util.Map;

class OrangeConfigCenter extends BaseConfigCenter {

    private String[] groupNames;

    @Override
    public void start() {
        try {
            final int listenerSize = groupNameList.size();
            groupNames = new String[listenerSize];
            for (int i = 0; i < listenerSize; i++) {
                groupNames[i] = groupNameList.get(i);
            }

            if (AnalyticsLogger.isDebug()) {
                for (int i = 0; i < listenerSize; i++) {
                    AnalyticsLogger.d("UTOrangeConfCenter", "OrangeGroupNames["+i+"]", groupNames[i]);
                }
            }
            OrangeConfig.getInstance().init(AnalyticsRuntime.getInstance().getContext());
            // Updates after start arrive here; a group with no configs yet is skipped and left to
            // the polling runnable.
            OrangeConfig.getInstance().registerListener(groupNames, new OrangeConfigListenerV1() {
                @Override
                public void onConfigUpdate(String groupName, boolean isFromCache) {
                    AnalyticsLogger.d("UTOrangeConfCenter", "Groupname", groupName, "fromCache", isFromCache);
                    Map<String, String> configs = OrangeConfig.getInstance().getConfigs(groupName);

                    if (configs != null) {
                        OrangeConfigCenter.this.updateGroupConfigs(groupName, configs);
                    }
                }
            });
            // poll in the background until every group has its configs
            ScheduleManager.getInstance().submit2(new ConfigRetryRunnable());
        } catch (Throwable t) {
            // A setup failure is only logged, and if it happens before the submit no polling runs.
            AnalyticsLogger.e("UTOrangeConfCenter", t);
        }
    }

    final class ConfigRetryRunnable implements Runnable {
        /**
         * Seconds slept between rounds: six polls with at most 1+1+2+2+4+4 = 14 s of sleep, and
         * the last sleep is followed by no further poll.
         */
        private final int[] intervals = {1, 1, 2, 2, 4, 4};

        @Override
        public void run() {
            init();

            // Aliases the field rather than copying it, so loaded groups are nulled in groupNames
            // too.
            final String[] tmpGroups = groupNames;
            int retryCount = 0;
            int successCount = 0;
            do {
                AnalyticsLogger.d("UTOrangeConfCenter", "OrangeGetConfigsRunnable successCount", successCount);
                for (int i = 0; i < tmpGroups.length; i++) {
                    // Null entries mark groups already loaded, so each group is counted and
                    // applied once.
                    Map<String, String> configs;
                    if ((tmpGroups[i] != null)
                            && (configs = OrangeConfig.getInstance().getConfigs(groupNames[i])) != null) {
                        updateGroupConfigs(groupNames[i], configs);
                        tmpGroups[i] = null;
                        successCount++;
                    }
                }
                // With an empty group list, 0 equals 0 and the loop ends after the first pass.
                if (successCount == tmpGroups.length) {
                    break;
                }
                try {
                    Thread.sleep(intervals[retryCount] * 1000);
                } catch (InterruptedException e) {
                    // An interrupt only cuts that wait short, and polling continues.
                    AnalyticsLogger.w("UTOrangeConfCenter", e);
                }
            } while (++retryCount < intervals.length);
        }
    }


}
