package com.jalbemex.location.entity;

/**
 * One access point's level; WifiEntity sums repeat sightings into it.
 */
public class MacRssEntity {

    public String mac;

    public int rss;

    public Type type;

    /**
     * Sightings summed into rss; a new sighting counts as one.
     */
    public int count = 1;

    /**
     * count starts at 1 for this sighting; rss over count is the mean, so -120 over 2 gives -60.
     */
    public MacRssEntity(String mac, int rss, Type type) {
        this.mac = mac;
        this.rss = rss;
        this.type = type;
    }
}
