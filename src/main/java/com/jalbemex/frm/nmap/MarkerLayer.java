/*
 * Keeps the markers added through this layer and mirrors each add and remove onto the map view's
 * engine, so the list and the engine hold the same markers.
 */
package com.jalbemex.frm.nmap;

import com.jalbemex.core.model.Location;
import com.jalbemex.frm.nmap.entry.Marker;

import java.util.ArrayList;
import java.util.List;

/**
 * Icons at POIs, drawn by the map on the floor of each POI.
 */
public class MarkerLayer extends BaseLayer {

    private final List<Marker> markers = new ArrayList<Marker>();

    public MarkerLayer(MapView mapView) {
        super(mapView);
    }

    public void addMarker(Marker marker) {
        markers.add(marker);
        mapView.mapEngine.addMarker(marker);
    }

    public void removeMarker(Marker marker) {
        // Marker keeps Object's equals, so this drops the first entry that is this very instance.
        markers.remove(marker);
        mapView.mapEngine.removeMarker(marker);
    }

    @Override
    public void clearLayer() {
        // Each listed marker is taken off the engine before the list is emptied, since afterwards
        // nothing would still refer to them.
        for (Marker marker : markers) {
            mapView.mapEngine.removeMarker(marker);
        }
        markers.clear();
    }

    @Override
    public boolean isEmpty() {
        return markers.isEmpty();
    }

    @Override
    public void onBuildChanged() {
    }

    @Override
    public void onFloorChanged() {
    }

    @Override
    public void onLocationChanged(Location location) {
    }
}
