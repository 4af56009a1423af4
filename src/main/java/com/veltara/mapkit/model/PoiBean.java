/*
 * One row of a sectioned POI list: FloorUtil fills it either as a header carrying only a floor
 * name or as a body row carrying a POI.
 */
package com.veltara.mapkit.model;

import com.jalbemex.common.model.POI;

public class PoiBean {
    private POI mPOI;
    private String floor;
    /**
     * Both constructors overwrite this default with the type they are given.
     */
    private int type = 1;

    public PoiBean(POI poi,int type) {
        this.mPOI = poi;
        this.type = type;
    }
    public PoiBean(POI poi,String floor, int type) {
        this.mPOI = poi;
        this.floor = floor;
        this.type = type;
    }

    public String getFloor() {
        return floor;
    }
    public void setFloor(String floor) {
        this.floor = floor;
    }

    public POI getPOI() {
        return mPOI;
    }

    public void setPOI(POI POI) {
        this.mPOI = POI;
    }

    public int getType() {
        return type;
    }
    public void setType(int type) {
        this.type = type;
    }
}
