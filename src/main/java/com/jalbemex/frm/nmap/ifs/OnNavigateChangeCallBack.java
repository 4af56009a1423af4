package com.jalbemex.frm.nmap.ifs;

import com.jalbemex.core.model.NavigatePoint;
import com.jalbemex.frm.nmap.entry.RouteNode;

import java.util.List;

/**
 * The course of a navigation from the current location, as RouteLayer reports it on the main
 * thread.
 */
public interface OnNavigateChangeCallBack {

    /**
     * Like every method here this runs on the main thread, so views may be touched directly.
     */
    void onNavigationBegin();

    void onNavigationFailed(String msg);

    /**
     * @param distance        the route's length in metres
     * @param isPathReplan    true when a guide route was switched to navigation
     */
    void onNavigationStarted(float distance, List<NavigatePoint> points, boolean isPathReplan);

    /**
     * The nodes still ahead, and the next one with its straight distance from the location.
     */
    void onRouteBookChanged(List<RouteNode> nodes, RouteNode next);

    /**
     * After a replan: the new route's length in metres and all its points, as in
     * onNavigationStarted.
     */
    void onPathReplaned(float distance, List<NavigatePoint> points);

    void onMyLocationObliqued();

    void onArrived();

    void onNavigationFinished();

    void onNavigationCanceled();
}
