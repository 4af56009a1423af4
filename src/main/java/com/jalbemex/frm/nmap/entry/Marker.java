/*
 * Pairs a POI with the bitmap drawn for it; both are set once at construction and only read
 * afterwards.
 */
package com.jalbemex.frm.nmap.entry;

import android.graphics.Bitmap;

import com.jalbemex.common.model.POI;

/**
 * An icon shown at a POI.
 */
public class Marker {

    private final POI poi;
    private final Bitmap icon;

    public Marker(POI poi, Bitmap icon) {
        this.poi = poi;
        this.icon = icon;
    }

    public POI getPoi() {
        return poi;
    }

    public Bitmap getIcon() {
        return icon;
    }
}
