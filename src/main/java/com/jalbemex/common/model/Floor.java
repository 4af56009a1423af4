package com.jalbemex.common.model;

import java.io.Serializable;

/**
 * A floor of a building: its code ("F1", "B1") and the name shown for it ("1F").
 */
public class Floor implements Serializable {

    private static final long serialVersionUID = 1L;

    private String floor;
    private String floorAlias;

    /**
     * Both values are stored as given. RMStringUtils.floorTransform makes codes of this form from
     * floor numbers.
     */
    public Floor(String floor, String floorAlias) {
        this.floor = floor;
        this.floorAlias = floorAlias;
    }

    public String getFloor() {
        return floor;
    }

    public String getFloorAlias() {
        return floorAlias;
    }
}
