package com.jalbemex.frm.nmap.ifs;

import com.jalbemex.common.model.POI;
import com.jalbemex.core.model.Location;

/**
 * The location carries the tapped map point even when poi is null.
 */
public interface OnPoiSelectedCallBack {

    /**
     * A tap on the map: the POI tapped, or null for a tap beside every POI, and the map point.
     */
    void onPoiSelected(POI poi, Location location);
}
