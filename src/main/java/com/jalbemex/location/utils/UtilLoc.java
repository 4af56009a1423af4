package com.jalbemex.location.utils;

public class UtilLoc {

    /**
     * Milliseconds since the epoch, in UTC.
     */
    public static long getUtcTime() {
        // Wall-clock time jumps when the user sets the clock, so it does not suit measuring
        // intervals.
        return System.currentTimeMillis();
    }
}
