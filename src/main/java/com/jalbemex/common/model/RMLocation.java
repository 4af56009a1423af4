package com.jalbemex.common.model;

import java.io.Serializable;

/**
 * A position fix of the positioning engine, in map units (metres) of a building floor.
 */
public class RMLocation implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 0 for a valid fix; any other value means the engine has no position.
     */
    public int error;
    /**
     * x and y are public as well as behind getters. They hold no position when error is not 0.
     */
    public float x;
    public float y;
    private String buildID;
    private String floor;
    private float accuracy;
    private String userID;
    private long timestamp;

    /**
     * Check this before reading the fix: a non-zero value means x, y, building and floor are not a
     * position.
     */
    public int getError() {
        return error;
    }

    public void setError(int error) {
        this.error = error;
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

    public String getBuildID() {
        return buildID;
    }

    public void setBuildID(String buildID) {
        this.buildID = buildID;
    }

    public String getFloor() {
        return floor;
    }

    public void setFloor(String floor) {
        this.floor = floor;
    }

    public void setAccuracy(float accuracy) {
        this.accuracy = accuracy;
    }

    public String getUserID() {
        return userID;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
