package com.jalbemex.core.model;

/**
 * A result that is one page of a search: its size, its number and how many pages there are.
 */
public class RMPagedResult extends RMResult {

    private static final long serialVersionUID = 1L;

    /**
     * All three stay 0 until the search result sets them.
     */
    private int pagesize;
    private int pageindex;
    private int pagecount;

    public void setPagesize(int pagesize) {
        this.pagesize = pagesize;
    }

    public void setPageindex(int pageindex) {
        this.pageindex = pageindex;
    }

    public void setPagecount(int pagecount) {
        this.pagecount = pagecount;
    }
}
