/*
 * Told when the map's mode changes; the call carries no detail.
 */
package com.jalbemex.frm.nmap.ifs;

public interface OnMapModeChangedCallBack {

    void onMapModeChanged();
}
