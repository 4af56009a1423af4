package com.solrotro.libnar.api;

import com.jalbemex.common.http.RMHttpUtil;

import java.util.HashMap;
import java.util.Map;

class HttpUtil {

    /**
     * GETs the shop list with the given query values: the body, or null or "net_error" as
     * RMHttpUtil reports a failure.
     */
    static String requestGet(HashMap<String, String> params) {
        // Names and values are filled in the map's iteration order, so pairs stay aligned while
        // their order in the query is not fixed.
        String[] names = new String[params.size()];
        String[] values = new String[params.size()];
        int i = 0;
        for (Map.Entry<String, String> e : params.entrySet()) {
            names[i] = e.getKey();
            values[i++] = e.getValue();
        }
        return RMHttpUtil.connInfo(0, RMCouponStoreUtil.GET_STORE_HOST, names, values);
    }
}
