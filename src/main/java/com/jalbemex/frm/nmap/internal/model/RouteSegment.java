/*
 * Collects route points under one floor name in the order they are added; getPoints returns the
 * live list, so a caller's changes to it show in the segment.
 */
package com.jalbemex.frm.nmap.internal.model;

import com.jalbemex.core.model.NavigatePoint;

import java.util.ArrayList;
import java.util.List;

/**
 * A run of route points on one floor.
 */
public class RouteSegment {

    private final String floor;
    private final List<NavigatePoint> points = new ArrayList<NavigatePoint>();

    public RouteSegment(String floor) {
        this.floor = floor;
    }

    public void addPoint(NavigatePoint point) {
        points.add(point);
    }

    public List<NavigatePoint> getPoints() {
        return points;
    }
}
