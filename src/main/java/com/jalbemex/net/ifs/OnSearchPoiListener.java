/*
 * Receives the RMPOIs of a POI search, as RMRecmdPoiUtil delivers them.
 */
package com.jalbemex.net.ifs;

import com.jalbemex.core.model.RMPOIs;

public interface OnSearchPoiListener {
    void onSearchPoi(RMPOIs pois);
}
