package com.jalbemex.core.model;

/**
 * A point of the screen or the map.
 */
public class PointInfo {

    public float x;
    public float y;

    /**
     * Whether the point is of the screen or of the map is the caller's to know; nothing here
     * converts.
     */
    public PointInfo(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }
}
