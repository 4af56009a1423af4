/*
 * Adds a POI list to RMPagedResult's paging fields. getPoilist returns the stored ArrayList
 * itself, which is null until setPoilist is called.
 */
package com.jalbemex.core.model;

import com.jalbemex.common.model.POI;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of POIs found by a search.
 */
public class RMPOIs extends RMPagedResult {

    private static final long serialVersionUID = 1L;

    private ArrayList<POI> poilist;

    public List<POI> getPoilist() {
        return poilist;
    }

    public void setPoilist(ArrayList<POI> poilist) {
        this.poilist = poilist;
    }
}
