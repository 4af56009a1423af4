/*
 * Shared string keys, default building and floor values, and the row-type values that FloorUtil
 * stores in PoiBean.
 */
package com.veltara.mapkit.utils;

public class Contance {
	
	public static final String SELECT_MODE = "selectmode";
	
	public static final String SELECTPOI = "selectpoi";
	
	public static final String POI = "poi";
	public static final String ENDPOI = "endpoi";
	public static final String POIS = "pois";
	public static final String MYPOI = "mypoi";
	public static final String SP_SEARCH = "spsearch";
	public static final String BUILD_ID = "buildId";
	public static final String FLOOR = "floor";
	
	public static final String BUILD_ID_DEFAULT = "860100010020300001";
	public static final String FLOOR_DEFAULT = "F1";
	
	/**
	 * TYPE_HEAD marks a floor header row and TYPE_BODY a row holding a POI.
	 */
	public static final int TYPE_HEAD = 0;
	public static final int TYPE_BODY = 1;
	public static final int TYPE_ALL = 3;
	
	
}
