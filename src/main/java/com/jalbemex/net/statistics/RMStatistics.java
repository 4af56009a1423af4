package com.jalbemex.net.statistics;

import com.jalbemex.common.http.RMHttpUrl;
import com.jalbemex.common.http.RMHttpUtil;
import com.jalbemex.common.utils.RMAsyncTask;
import com.jalbemex.common.utils.RMCallBack;
import com.jalbemex.net.statistics.entity.RQBaseEntity;

/**
 * Reports usage events to the statistics server, off the calling thread; a lost event is not
 * retried.
 */
public class RMStatistics {

    /**
     * Nothing comes back to the caller, so there is no way to learn whether the event arrived.
     */
    public static void statistics(final RQBaseEntity entity) {
        new RMAsyncTask(new RMCallBack() {
            @Override
            public Object onCallBackStart(Object... args) {
                return RMHttpUtil.postConnection(RMHttpUrl.getWEB_URL() + "rtmap_lbs_api/v1/rtmap/statistics",
                        entity.toJson().toString());
            }

            @Override
            public void onCallBackFinish(Object result) {
            }
        }).run();
    }
}
