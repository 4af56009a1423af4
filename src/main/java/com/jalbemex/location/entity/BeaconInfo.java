package com.jalbemex.location.entity;

/**
 * One beacon sighting; BeaconEntity sums repeat sightings into it.
 */
public class BeaconInfo {

    public String mac;

    /**
     * Divide rssi by count for the mean level.
     */
    public int rssi;

    public Type chennal;

    /**
     * Sightings summed into rssi; a new sighting counts as one.
     */
    public int count = 1;
}
