package com.jalbemex.common.model;

import java.util.List;

/**
 * A quick-search class with the POIs of it around the point asked about, nearest first.
 */
public class NewBuinessClass {

    /**
     * An int, unlike the string ids of BuinessClass.
     */
    private int id;
    private String name;
    private String image;
    /**
     * null until set, unlike BuildingInfo's floor list, so check it before iterating.
     */
    private List<POI> poiList;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public List<POI> getPoiList() {
        return poiList;
    }

    public void setPoiList(List<POI> poiList) {
        this.poiList = poiList;
    }
}
