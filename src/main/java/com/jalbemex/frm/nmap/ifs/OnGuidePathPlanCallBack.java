package com.jalbemex.frm.nmap.ifs;

import com.jalbemex.core.model.NavigatePoint;
import com.jalbemex.frm.nmap.entry.RouteNode;

import java.util.List;

/**
 * The planning of a guide route between two points.
 */
public interface OnGuidePathPlanCallBack {

    /**
     * Begin comes first for a plan; the other calls report how that plan ended or was redone.
     */
    void onGuidePathPlanBegin();

    /**
     * @param distance  the route's length in metres
     * @param hasLeader true when the route came from a switch out of navigation
     */
    void onGuidePathPlanSuccess(float distance, List<NavigatePoint> points, List<RouteNode> nodes, boolean hasLeader);

    void onGuidePathReplan();

    void onGuidePathPlanError(String msg);
}
