package com.jalbemex.core.model;

/**
 * A point of the map in map units; the building and floor are set when the point is a fix.
 */
public class Location {

    private float x;
    private float y;
    private String buildId;
    private String floor;

    /**
     * Building and floor stay null: a bare map point, not a fix.
     */
    public Location(float x, float y) {
        this.x = x;
        this.y = y;
    }

    /**
     * The building and floor come first, then x and y.
     */
    public Location(String buildId, String floor, float x, float y) {
        this(x, y);
        this.buildId = buildId;
        this.floor = floor;
    }

    public float getX() {
        return x;
    }

    public void setX(float x) {
        this.x = x;
    }

    public float getY() {
        return y;
    }

    public void setY(float y) {
        this.y = y;
    }

    public String getBuildId() {
        return buildId;
    }

    public String getFloor() {
        return floor;
    }
}
