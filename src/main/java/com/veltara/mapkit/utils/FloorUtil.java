/*
 * Turns a flat list of POI beans into a sectioned list for display: one header bean for each
 * distinct floor, followed by the body beans on that floor. A floor string is a one-letter prefix,
 * F for above ground or B for basement in either case, followed by a number. POIs whose floor is
 * null or starts with another letter are dropped.
 */
package com.veltara.mapkit.utils;

import com.veltara.mapkit.model.PoiBean;
import com.jalbemex.common.model.POI;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FloorUtil {
	// Groups POIs by floor: sorted above-ground floors first, then basement floors,
	// each preceded by a header entry.
	public static List<PoiBean> getHotList(List<PoiBean> poiArray) {
		List<POI> poiF = new ArrayList<POI>();
		List<POI> poiB = new ArrayList<POI>();
		List<String> flooreList = new ArrayList<String>();
		List<String> flooreListB = new ArrayList<String>();
		List<PoiBean> poiBeans = new ArrayList<PoiBean>();
		for (int i = 0; i < poiArray.size(); i++) {
			POI tem = poiArray.get(i).getPOI();
			String floor = tem.getFloor();
			if(floor==null){
				continue;
			}
			// For "B2", FB is "B" and num is "2"; the number alone is what gets sorted and
			// compared.
			String FB = floor.substring(0, 1);
			String num = floor.substring(1);
			if ("F".equals(FB.toUpperCase())) {
				poiF.add(tem);
				// The loop counts matches only to keep each floor number once, so POIs on the same
				// floor add a single header.
				if (flooreList.size() == 0) {
					flooreList.add(num);
				}else{
					int nums = 0;
					for (int j = 0; j < flooreList.size(); j++) {
						if(num.equals(flooreList.get(j))){
							nums++;
						}	
					}
					if(nums==0){
						flooreList.add(num);
					}
				}
			} else if("B".equals(FB.toUpperCase())){
				poiB.add(tem);
				if (flooreListB.size() == 0) {
					flooreListB.add(num);
				}else{
					int nums = 0;
					for (int j = 0; j < flooreListB.size(); j++) {
						if(num.equals(flooreListB.get(j))){
							nums++;
						}	
					}
					if(nums==0){
						flooreListB.add(num);
					}
				}
			}
			
		}
		
		// The sort is numeric, not textual, so "10", "2", "1" becomes 1, 2, 10 instead of 1, 10,
		// 2; basement numbers below also ascend, giving B1 before B2.
		Collections.sort(flooreList, new Comparator<String>() {
			@Override
			public int compare(String lhs, String rhs) {
				Float i = Float.valueOf(lhs);
				Float j = Float.valueOf(rhs);
				if(i > j){
					return 1;
				}else if(i < j){
					return -1;
				}else{
					return 0;
				}
			}
		});
		
		Collections.sort(flooreListB, new Comparator<String>() {
			@Override
			public int compare(String lhs, String rhs) {
				Float i = Float.valueOf(lhs);
				Float j = Float.valueOf(rhs);
				if(i > j){
					return 1;
				}else if(i < j){
					return -1;
				}else{
					return 0;
				}
			}
		});
		
		for (int i = 0; i < flooreList.size(); i++) {
			String fNum = flooreList.get(i);
			// The header has no POI and rebuilds its name with an uppercase prefix, so POIs on
			// "f2" fall under header "F2".
			PoiBean bean = new PoiBean(null,"F"+fNum, Contance.TYPE_HEAD);
			poiBeans.add(bean);
			for (int j = 0; j < poiF.size(); j++) {
				// Body rows keep input order within their floor: inputs F2a, B1, F1, F2b give F1,
				// F1, F2, F2a, F2b, B1, B1.
				if(fNum.equals(poiF.get(j).getFloor().substring(1))){
					PoiBean beanchild = new PoiBean(poiF.get(j), Contance.TYPE_BODY);
					poiBeans.add(beanchild);
				}
			}
		}
		for (int i = 0; i < flooreListB.size(); i++) {
			String fNum = flooreListB.get(i);
			PoiBean bean = new PoiBean(null,"B"+fNum, Contance.TYPE_HEAD);
			poiBeans.add(bean);
			for (int j = 0; j < poiB.size(); j++) {
				// Matching on the number alone is safe here because poiB holds only basement POIs.
				if(fNum.equals(poiB.get(j).getFloor().substring(1))){
					PoiBean beanchild = new PoiBean(poiB.get(j), Contance.TYPE_BODY);
					poiBeans.add(beanchild);
				}
			}
		}
		return poiBeans;
	}
}
