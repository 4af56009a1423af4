package com.jalbemex.common.http;

/**
 * Where the map SDK's servers are. RMHttpUtil sends every request to the server the
 * "rtmap.server" setting names instead, keeping the path.
 */
public class RMHttpUrl {

    /**
     * Ends with a slash, so paths appended to it must not start with one.
     */
    private static final String WEB_URL = "https://lbsapi.example/";

    public static final String CONSTRAINT_URL = WEB_URL + "rtmap_lbs_api/v1/rtmap/route_constraint";

    public static String getWEB_URL() {
        return WEB_URL;
    }
}
