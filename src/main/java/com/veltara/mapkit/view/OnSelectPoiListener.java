/*
 * Callback that receives one POI when it is clicked.
 */
package com.veltara.mapkit.view;

import com.jalbemex.common.model.POI;

public interface OnSelectPoiListener {

    void onclick(POI poi);
}
