package com.jalbemex.core.model;

import com.jalbemex.common.model.POIExt;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of POIs found by keyword. The search stores its list as the search POI list and callers
 * read it as the POI list: both names hold the one list.
 */
public class RMPOIExts extends RMResult {

    private static final long serialVersionUID = 1L;

    private int pagesize;
    private int pageindex;
    private int pagecount;
    private ArrayList<POIExt> poilist;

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

    public List<POIExt> getPoilist() {
        return poilist;
    }

    public void setSearchPoiList(ArrayList<POIExt> poilist) {
        this.poilist = poilist;
    }
}
