package com.jalbemex.frm.nmap;

import com.jalbemex.core.model.Location;

/**
 * A layer of things drawn on a map. It joins its map when made, and the map tells it when the
 * building or the floor shown changes and where the user is.
 */
public abstract class BaseLayer {

    protected MapView mapView;

    public BaseLayer(MapView mapView) {
        this.mapView = mapView;
        // The layer registers itself during the base constructor, so a subclass's own fields are
        // still unset when the map first sees it.
        mapView.addLayer(this);
    }

    public abstract void onBuildChanged();

    public abstract void onFloorChanged();

    public abstract boolean isEmpty();

    public abstract void clearLayer();

    public abstract void onLocationChanged(Location location);
}
