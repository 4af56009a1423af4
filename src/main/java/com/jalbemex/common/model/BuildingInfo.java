/*
 * Serializable holder of a building name and its floor list. The list starts empty, and
 * getFloorlist returns the list itself, so callers fill it in place.
 */
package com.jalbemex.common.model;

import java.io.Serializable;
import java.util.ArrayList;

public class BuildingInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String buildName;
    private ArrayList<Floor> floorlist = new ArrayList<Floor>();

    public String getBuildName() {
        return buildName;
    }

    public void setBuildName(String buildName) {
        this.buildName = buildName;
    }

    /**
     * Lowest floor first, as the server lists them.
     */
    public ArrayList<Floor> getFloorlist() {
        return floorlist;
    }
}
