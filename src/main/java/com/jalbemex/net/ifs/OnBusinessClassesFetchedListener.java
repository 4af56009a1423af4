/*
 * Receives the RMBusinessClasses a fetch of business classes produced.
 */
package com.jalbemex.net.ifs;

import com.jalbemex.core.model.RMBusinessClasses;

public interface OnBusinessClassesFetchedListener {
    void onBusinessClassesFetched(RMBusinessClasses classes);
}
