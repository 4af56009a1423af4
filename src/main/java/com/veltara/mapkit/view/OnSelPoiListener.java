/*
 * Callback that receives the POI picked as the selected item.
 */
package com.veltara.mapkit.view;

import com.jalbemex.common.model.POI;

public interface OnSelPoiListener {
    void onItemSelected(POI poi);
}
