/*
 * Callback through which RMCouponStoreUtil delivers the RMStores result of a store search.
 */
package com.solrotro.libnar.api;

public interface OnSearchStoreListener {
    public void onSearchStore(RMStores result);
}
