package com.jalbemex.common.model;

/**
 * A POI found by search, with the keywords it was described by.
 */
public class POIExt extends POI {

    private static final long serialVersionUID = 1L;

    /**
     * Not part of equals, so two results that differ only in desc are equal.
     */
    private String desc;

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }
}
