package com.jalbemex.frm.nmap.internal;

import com.jalbemex.core.model.Location;

/**
 * The fix passed may differ from the raw one, so draw the user from this one.
 */
public interface OnLocationDealtListener {

    /**
     * A fix RouteLayer has followed the route with; in constraint mode it has been moved onto the
     * route.
     */
    void onLocationDealt(Location location);
}
