/*
 * Serializable, cloneable point of interest whose identity is its building id, floor and POI
 * number. equals and hashCode use only those three fields, and toString writes the core fields as
 * JSON.
 */
package com.jalbemex.common.model;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * A point of interest of a building floor. Two POIs are the same point when their building, floor
 * and number agree, whichever source (map, search, recommendation) they come from.
 */
public class POI implements Serializable, Cloneable {

    private static final long serialVersionUID = 1L;

    protected String name;
    protected float x;
    protected float y;
    protected String buildId;
    protected String categroyId;
    protected String floor;
    protected int poiNO;
    protected int style;
    protected float zTop;
    /**
     * Distance from the point a search was made around; 0 when the server gives none.
     */
    protected float distance;

    public POI() {
    }

    /**
     * Passes POI number 0, so two POIs built this way on the same building and floor are equal,
     * whatever their names or coordinates.
     */
    public POI(String buildId, String floor, String name, float x, float y) {
        this(name, buildId, 0, floor, x, y);
    }

    /**
     * The argument order differs from the five-argument constructor: name comes first here,
     * buildId first there.
     */
    public POI(String name, String buildId, int poiNo, String floor, float x, float y) {
        this.buildId = buildId;
        this.floor = floor;
        this.poiNO = poiNo;
        this.name = name;
        this.x = x;
        this.y = y;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public float getX() {
        return x;
    }

    public void setX(float x) {
        this.x = x;
    }

    public float getY() {
        return y;
    }

    public void setY(float y) {
        this.y = y;
    }

    public String getBuildId() {
        return buildId;
    }

    public void setBuildId(String buildId) {
        this.buildId = buildId;
    }

    public String getCategroyId() {
        return categroyId;
    }

    public void setCategroyId(String categroyId) {
        this.categroyId = categroyId;
    }

    public String getFloor() {
        return floor;
    }

    public void setFloor(String floor) {
        this.floor = floor;
    }

    public int getPoiNO() {
        return poiNO;
    }

    public void setPoiNO(int poiNO) {
        this.poiNO = poiNO;
    }

    public float getDistance() {
        return distance;
    }

    public void setDistance(float distance) {
        this.distance = distance;
    }

    @Override
    public POI clone() throws CloneNotSupportedException {
        // Copies field by field. Every field is a primitive or an immutable String, so the copy
        // can change without touching the original.
        return (POI) super.clone();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Because the test is instanceof, a POIExt equals a plain POI that has the same key
        // fields.
        if (!(o instanceof POI)) {
            return false;
        }
        POI poi = (POI) o;
        return poiNO == poi.poiNO && same(buildId, poi.buildId) && same(floor, poi.floor);
    }

    /**
     * Compares with null in mind: two nulls count as the same.
     */
    private static boolean same(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields that equals compares, so equal POIs hash alike. With
        // buildId and floor both null, the hash is just poiNO, for example 7.
        int result = buildId != null ? buildId.hashCode() : 0;
        result = 31 * result + (floor != null ? floor.hashCode() : 0);
        return 31 * result + poiNO;
    }

    /**
     * The POI as JSON, as detail screens receive it.
     */
    @Override
    public String toString() {
        try {
            // The keys "poiNo" and "categoryId" are spelled differently from the fields, and null
            // strings are left out. A NaN or infinite coordinate makes org.json throw, which falls
            // back to Object.toString.
            return new JSONObject().put("buildId", buildId).put("floor", floor).put("poiNo", poiNO)
                    .put("name", name).put("categoryId", categroyId).put("x", x).put("y", y).toString();
        } catch (JSONException e) {
            return super.toString();
        }
    }
}
