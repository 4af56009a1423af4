package com.solrotro.libnar.entity;

import com.jalbemex.common.model.POI;

/**
 * A shop shown in the AR view by its brand logo.
 */
public class LogoPOI extends POI {

    private static final long serialVersionUID = 1L;

    private final int faceId;

    /**
     * @param faceId the logo's drawable
     */
    public LogoPOI(String buildId, String floor, int poiNo, String name, float x, float y, int faceId) {
        // The base takes the name first, then building and POI number, unlike this constructor.
        super(name, buildId, poiNo, floor, x, y);
        this.faceId = faceId;
    }

    public int getFaceId() {
        return faceId;
    }
}
