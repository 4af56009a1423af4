/*
 * Receives RMNewBusinessClasses, through a method named as in the older listener.
 */
package com.jalbemex.net.ifs;

import com.jalbemex.core.model.RMNewBusinessClasses;

public interface OnNewBusinessClassesFetchedListener {
    void onBusinessClassesFetched(RMNewBusinessClasses classes);
}
