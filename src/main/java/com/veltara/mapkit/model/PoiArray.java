/*
 * Serializable holder for a list of POI objects, returned as is by getPois.
 */
package com.veltara.mapkit.model;

import com.jalbemex.common.model.POI;

import java.io.Serializable;
import java.util.List;

public class PoiArray implements Serializable {
	private List<POI> pois;
	public PoiArray(List<POI> pois) {
		this.pois = pois;
	}
	public List<POI> getPois() {
		return pois;
	}
}
