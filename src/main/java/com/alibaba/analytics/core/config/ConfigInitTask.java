/*
 * Runs the inherited init() on the shared background pool instead of the caller's thread; a
 * submission error is only printed.
 */
package com.alibaba.analytics.core.config;

import com.alibaba.analytics.util.ScheduleManager;

class ConfigInitTask extends BaseConfigCenter {

    @Override
    public void start() {
        try {
            ScheduleManager.getInstance().submit2(new Runnable() {
                @Override
                public void run() {
                    init();
                }
            });
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }


}
