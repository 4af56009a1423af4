/*
 * The three fields reach the JSON through the base class's reflection under their field names, so
 * renaming one renames its key.
 */
package com.jalbemex.net.statistics.entity;

/**
 * An "app_search_word" event: a keyword searched in a building.
 */
public class RQSearchByWordEntity extends RQBaseEntity {

    private String buildid;
    private String floor;
    private String keywords;

    public RQSearchByWordEntity(String userId, String key, String buildid, String floor, String keywords) {
        super(key, userId, "app_search_word", null, null);
        this.buildid = buildid;
        this.floor = floor;
        this.keywords = keywords;
    }
}
