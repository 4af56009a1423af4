package com.jalbemex.core.model;

import com.jalbemex.common.model.POI;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of POIs found by a search.
 */
public class RMPOIs extends RMResult {

    private static final long serialVersionUID = 1L;

    private int pagesize;
    private int pageindex;
    private int pagecount;
    private ArrayList<POI> poilist;

    public int getPagesize() {
        return pagesize;
    }

    public void setPagesize(int pagesize) {
        this.pagesize = pagesize;
    }

    public int getPageindex() {
        return pageindex;
    }

    public void setPageindex(int pageindex) {
        this.pageindex = pageindex;
    }

    public int getPagecount() {
        return pagecount;
    }

    public void setPagecount(int pagecount) {
        this.pagecount = pagecount;
    }

    public List<POI> getPoilist() {
        return poilist;
    }

    public void setPoilist(ArrayList<POI> poilist) {
        this.poilist = poilist;
    }
}
