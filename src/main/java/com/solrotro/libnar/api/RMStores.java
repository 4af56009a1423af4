/*
 * An RMResult carrying a list of StoreBean; the list stays null until set, and toString adds its
 * size only when a list is present.
 */
package com.solrotro.libnar.api;

import com.jalbemex.core.model.RMResult;
import com.solrotro.libnar.entity.StoreBean;

import java.util.ArrayList;

/**
 * The shops of a floor that have coupons or culture pages.
 */
public class RMStores extends RMResult {

    private static final long serialVersionUID = 1L;

    private ArrayList<StoreBean> storeList;

    public ArrayList<StoreBean> getStoreList() {
        return storeList;
    }

    public void setStoreList(ArrayList<StoreBean> storeList) {
        this.storeList = storeList;
    }

    @Override
    public String toString() {
        return super.toString() + (storeList == null ? "" : " stores=" + storeList.size());
    }
}
