/*
 * A layout that carries a POI, a distance, two screen points and a checked flag. equals and
 * hashCode depend only on the POI, so two items with the same POI count as equal in sets, maps and
 * list searches whatever their position or distance. The points are stored in the item's own Point
 * objects.
 */
package com.solrotro.libnar.widget;

import android.content.Context;
import android.graphics.Point;
import android.widget.RelativeLayout;

import com.jalbemex.common.model.POI;

public class RtmArItem extends RelativeLayout implements Cloneable {
    private POI poi;
    private float distance;

    /**
     * The setters copy coordinates into these objects, so the caller may reuse its Point. The
     * getters return the objects themselves, so changing a returned Point changes the item.
     */
    private Point position = new Point();
    private Point rbPosition = new Point();

    private boolean isChecked = false;

    public RtmArItem(Context context, POI poi, float distance, Point position) {
        super(context);
        this.poi = poi;
        this.distance = distance;
        this.position.set(position.x, position.y);
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    public POI getPoi() {
        return poi;
    }

    public void setPoi(POI poi) {
        this.poi = poi;
    }

    public Point getPosition() {
        return position;
    }

    public void setPosition(Point position) {
        this.position.set(position.x, position.y);
    }

    public Point getRbPosition() {
        return rbPosition;
    }

    public void setRbPosition(Point rbPosition) {
        this.rbPosition.set(rbPosition.x, rbPosition.y);
    }

    @Override
    protected RtmArItem clone() throws CloneNotSupportedException {
        return (RtmArItem) super.clone();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (!(obj instanceof RtmArItem)) {
            return false;
        }

        RtmArItem item = (RtmArItem) obj;

        return this.poi.equals(item.poi);
    }

    @Override
    public int hashCode() {
        // It uses the same field as equals, so equal items always share a hash code.
        return this.poi.hashCode();
    }
}
