/*
 * Statistics record that passes the fixed event name "app_browse_ar" to RQBaseEntity along with
 * the app, user, device and session ids, and keeps the point's x and y as strings.
 */
package com.solrotro.libnar.entity;

import com.jalbemex.net.statistics.entity.RQBaseEntity;

public class StcsArOpenEntity extends RQBaseEntity {

	/**
	 * 当前点的x坐标是一段式文字描述，以-做分隔，显示为X轴坐标
	 */
	private String x;
	/**
	 * 当前点的Y坐标，单位米
	 */
	private String y;

	public StcsArOpenEntity(String appkey, String userid, String device_id, String session_id,
                            String x, String y) {
		super(appkey, userid, "app_browse_ar", device_id, session_id);
		this.x = x;
		this.y = y;
	}
}
