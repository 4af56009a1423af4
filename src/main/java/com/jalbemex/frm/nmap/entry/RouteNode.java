package com.jalbemex.frm.nmap.entry;

import com.jalbemex.core.model.NavigatePoint;

/**
 * A key step of a route (a turn, a floor change or the end), taken from one of its points.
 */
public class RouteNode {

    private final String buildingId;
    private final String floor;
    private final float x;
    private final float y;
    private final int action;
    private final String nearPoiName;
    /**
     * The only field that can change after construction, through setDistance.
     */
    private float distance;
    private final int index;
    /**
     * index points into the route's points and keyIndex into its nodes; counting from 0, the third
     * node, taken from point 17, has index 17 and keyIndex 2.
     */
    private final int keyIndex;

    /**
     * @param index    the point's index in the route
     * @param keyIndex the node's index among the route's nodes
     */
    public RouteNode(NavigatePoint p, int index, int keyIndex) {
        this(p, index, keyIndex, false);
    }

    /**
     * @param isEnd whether this is the route's last node (its action is then 8, the end)
     */
    public RouteNode(NavigatePoint p, int index, int keyIndex, boolean isEnd) {
        // Every value is taken from the point once, so later changes to the point do not reach the
        // node.
        this.buildingId = p.getBuildId();
        this.floor = p.getFloor();
        this.x = p.getX();
        this.y = p.getY();
        this.action = p.getAction();
        this.nearPoiName = p.getAroundPoiName();
        this.distance = p.getDistance();
        this.index = index;
        this.keyIndex = keyIndex;
    }

    public int getIndex() {
        return index;
    }

    public int getKeyIndex() {
        return keyIndex;
    }

    public String getBuildingId() {
        return buildingId;
    }

    public String getFloor() {
        return floor;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    /**
     * What to do at the node: 1 straight, 2 right, 3 left, 4/5 lift up/down, 6/7 escalator
     * up/down, 8 end.
     */
    public int getAction() {
        return action;
    }

    public String getNearPoiName() {
        return nearPoiName;
    }

    public float getDistance() {
        return distance;
    }

    public void setDistance(float distance) {
        this.distance = distance;
    }
}
