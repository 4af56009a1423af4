package com.jalbemex.core.model;

/**
 * One point of a planned route.
 */
public class NavigatePoint {

    public float x;
    public float y;
    private String buildId;
    /**
     * Points of one route can be on different floors, so read each point's floor rather than the
     * first point's.
     */
    private String floor;
    /**
     * A turn or floor change, where the route gets a node.
     */
    private boolean important;
    /**
     * What to do at the point: 1 straight, 2 right, 3 left, 4/5 lift up/down, 6/7 escalator
     * up/down, 8 end.
     */
    private int action;
    private String aroundPoiName;
    /**
     * Metres from this point to the next node.
     */
    private float distance;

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

    public void setBuildId(String buildId) {
        this.buildId = buildId;
    }

    public String getFloor() {
        return floor;
    }

    public void setFloor(String floor) {
        this.floor = floor;
    }

    public boolean isImportant() {
        return important;
    }

    public void setImportant(boolean important) {
        this.important = important;
    }

    public int getAction() {
        return action;
    }

    public void setAction(int action) {
        // Values outside 1 to 8 are stored as given; nothing here checks them.
        this.action = action;
    }

    public String getAroundPoiName() {
        return aroundPoiName;
    }

    public void setAroundPoiName(String aroundPoiName) {
        this.aroundPoiName = aroundPoiName;
    }

    public float getDistance() {
        return distance;
    }

    /**
     * Measured to the next node, not to the end; RMRoute holds the length of the whole route.
     */
    public void setDistance(float distance) {
        this.distance = distance;
    }
}
