package com.jalbemex.location.entity;

/**
 * Where a radio sample comes from: a 2.4 GHz or 5 GHz access point, or an X beacon.
 */
public enum Type {
    /**
     * Renaming a constant changes its name() and the valueOf() text that maps to it.
     */
    channel_24, channel_5, X_BEACON
}
