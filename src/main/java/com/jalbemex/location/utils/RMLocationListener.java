/*
 * Receives each RMLocation a positioning source delivers.
 */
package com.jalbemex.location.utils;

import com.jalbemex.common.model.RMLocation;

public interface RMLocationListener {
    void onReceiveLocation(RMLocation location);
}
