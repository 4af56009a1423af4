package com.jalbemex.frm.nmap.ifs;

/**
 * The loading of a map floor, on the main thread.
 */
public interface OnMapLoadCallBack {

    void onMapLoadBegin();

    /**
     * @param progress 0 to 100
     */
    void onMapLoaded(float progress);

    void onMapLoadOver();

    /**
     * msg describes why the floor could not be loaded.
     */
    void onMapLoadError(String msg);
}
