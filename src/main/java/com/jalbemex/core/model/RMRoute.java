package com.jalbemex.core.model;

import java.util.ArrayList;

/**
 * A planned route: its points from the start to the end and its length in metres.
 */
public class RMRoute extends RMResult {

    private static final long serialVersionUID = 1L;

    /**
     * Length in metres of the whole route; each NavigatePoint holds only the stretch to its next
     * node.
     */
    private float distance;
    /**
     * Never null: the list starts empty, and callers fill the returned list in place.
     */
    private ArrayList<NavigatePoint> pointlist = new ArrayList<NavigatePoint>();

    public float getDistance() {
        return distance;
    }

    public void setDistance(float distance) {
        this.distance = distance;
    }

    public ArrayList<NavigatePoint> getPointlist() {
        return pointlist;
    }
}
