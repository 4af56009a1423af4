/*
 * Receives the RMPOIExts result of a POI search.
 */
package com.jalbemex.net.ifs;

import com.jalbemex.core.model.RMPOIExts;

public interface OnSearchPOIExtListener {
    void onSearchPOI(RMPOIExts pois);
}
