/*
 * Holds one store entry that RMCouponStoreUtil parses from the reply's "data" array, with plain
 * getters and setters and no validation.
 */
package com.solrotro.libnar.entity;

public class StoreBean {

	private String arId;// 一段式id：JJ_G_003_F1

	private int poiNo;// 开启AR时的点位id

	/**
	 * Not read from the reply: RMCouponStoreUtil takes it from the ar_id text before the first
	 * underscore.
	 */
	private String floor;// 楼层id

	private String culturalUrl;
	
	private String shopdetailUrl;

	private boolean hasCoupon;

	public String getShopdetailUrl() {
		return shopdetailUrl;
	}

	public void setShopdetailUrl(String shopdetailUrl) {
		this.shopdetailUrl = shopdetailUrl;
	}

	public String getCulturalUrl() {
		return culturalUrl;
	}

	public void setCulturalUrl(String culturalUrl) {
		this.culturalUrl = culturalUrl;
	}

	public boolean isHasCoupon() {
		return hasCoupon;
	}

	public void setHasCoupon(boolean hasCoupon) {
		this.hasCoupon = hasCoupon;
	}

	public String getArId() {
		return arId;
	}

	public void setArId(String arId) {
		this.arId = arId;
	}

	public int getPoiNo() {
		return poiNo;
	}

	public void setPoiNo(int poiNo) {
		this.poiNo = poiNo;
	}

	public String getFloor() {
		return floor;
	}

	public void setFloor(String floor) {
		this.floor = floor;
	}
}
