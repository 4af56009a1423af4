/*
 * Serializable holder for a list of Floor objects, returned as is by getPois.
 */
package com.veltara.mapkit.model;

import com.jalbemex.common.model.Floor;

import java.io.Serializable;
import java.util.List;

public class FloorArray implements Serializable {
	private List<Floor> floor;
	public FloorArray(List<Floor> floor) {
		this.floor = floor;
	}
	public List<Floor> getPois() {
		return floor;
	}
}
