package com.jalbemex.core.model;

import com.jalbemex.common.model.POIExt;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of POIs found by keyword. The search stores its list as the search POI list and callers
 * read it as the POI list: both names hold the one list.
 */
public class RMPOIExts extends RMPagedResult {

    private static final long serialVersionUID = 1L;

    private ArrayList<POIExt> poilist;

    public List<POIExt> getPoilist() {
        return poilist;
    }

    /**
     * This is the only setter of the list that getPoilist returns.
     */
    public void setSearchPoiList(ArrayList<POIExt> poilist) {
        this.poilist = poilist;
    }
}
