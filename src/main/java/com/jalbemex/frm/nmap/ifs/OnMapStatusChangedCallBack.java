package com.jalbemex.frm.nmap.ifs;

/**
 * Zoom, rotation and tilt come together, so one call covers any change of view.
 */
public interface OnMapStatusChangedCallBack {

    /**
     * @param scale    the zoom level
     * @param rotation the map's rotation from north, in degrees
     * @param overlook the tilt, in degrees
     */
    void onMapStatusChanged(float scale, float rotation, float overlook);
}
