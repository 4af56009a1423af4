/*
 * Runs a paged keyword search for POIs in a building and delivers the matches as an RMPOIExts. The
 * search can be limited to a floor and given a position. Callers set the query through chained
 * setters, then call searchPoi, which runs a SearchPoiTask through RMAsyncTask. The task reads
 * this instance's fields when onCallBackStart runs, first reports the search to RMStatistics, then
 * sends the request and parses the reply's paging data and POIExt entries. onCallBackFinish hands
 * the result to the registered listener, if any.
 */
package com.jalbemex.net;

import com.jalbemex.common.http.RMHttpUtil;
import com.jalbemex.common.model.POIExt;
import com.jalbemex.common.utils.RMAsyncTask;
import com.jalbemex.common.utils.RMCallBack;
import com.jalbemex.common.utils.RMStringUtils;
import com.jalbemex.core.XunluMap;
import com.jalbemex.core.model.RMPOIExts;
import com.jalbemex.net.ifs.OnSearchPOIExtListener;
import com.jalbemex.net.statistics.RMStatistics;
import com.jalbemex.net.statistics.entity.RQSearchByWordEntity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RMNewSearchPoiUtil {

	/**
	 * Stored as the interface name of each result this class builds.
	 */
	public static final String SEARCHPOI = "RMSearchPoiUtil.searchPoi";
	public static final String SEARCHPOIBYMAP = "RMSearchPoiUtil.searchPoiByMap";
	public static final String SEARCHAROUNDPOILISTBYMAP = "RMSearchPoiUtil.searchAroundPoiListByMap";
	/**
	 * Kept as strings and sent unchanged, so an unset position goes into the value array as null.
	 */
	private String locationX,locationY;
	private String keywords;
	private String buildid;
	private String floor;
	/**
	 * Values sent when the setters are never called: 100 results per page, page 1.
	 */
	private int pagesize = 100;
	private int pageindex = 1;
	private String key;

	private OnSearchPOIExtListener listener;

	public RMNewSearchPoiUtil() {
		// Reads the API key from the XunluMap singleton once, at construction; setKey replaces it.
		key = XunluMap.getInstance().getApiKey();
	}

	public RMNewSearchPoiUtil(String key) {
		this.key = key;
	}

	/**
	 * 用于注册请求的回调接口
	 * 
	 * @param listener
	 *            接口实例
	 */
	public RMNewSearchPoiUtil setOnSearchPOIExtListener(OnSearchPOIExtListener listener) {
		this.listener = listener;
		return this;
	}

	public String getFloor() {
		return floor;
	}

	/**
	 * 设置所请求的楼层
	 * 
	 * @param floor
	 *            楼层
	 * @return 当前实例
	 */
	public RMNewSearchPoiUtil setFloor(String floor) {
		this.floor = floor;
		return this;
	}


	public String getX() {
		return locationX;
	}
	public RMNewSearchPoiUtil setX(String x) {
		this.locationX = x;
		return this;
	}
	public String getY() {
		return locationY;
	}
	public RMNewSearchPoiUtil setY(String y) {
		this.locationY = y;
		return this;
	}

	/**
	 * Stores a numeric floor in the string form that RMStringUtils.floorTransform produces, while
	 * the String overload stores its argument as given.
	 */
	public RMNewSearchPoiUtil setFloor(int floor) {
		this.floor = RMStringUtils.floorTransform(floor);
		return this;
	}

	public int getPagesize() {
		return pagesize;
	}

	/**
	 * 设置分页查询的分页大小；最小值为1；默认情况下为100
	 * 
	 * @param pagesize
	 *            分页大小
	 * @return 当前实例
	 */
	public RMNewSearchPoiUtil setPagesize(int pagesize) {
		// Values below 1 become 1, e.g. 0 is sent as 1; there is no upper bound.
		if (pagesize < 1) {
			pagesize = 1;
		}

		this.pagesize = pagesize;

		return this;
	}

	public int getPageindex() {
		return pageindex;
	}

	/**
	 * 设置分页查询的页号；最小值为1。默认情况下为1
	 * 
	 * @param pageindex
	 *            页号
	 * @return 当前实例
	 */
	public RMNewSearchPoiUtil setPageindex(int pageindex) {
		// Page numbers below 1 become 1.
		if (pageindex < 1) {
			pageindex = 1;
		}
		this.pageindex = pageindex;
		return this;
	}

	public String getKey() {
		return key;
	}

	
	public RMNewSearchPoiUtil setKey(String key) {
		this.key = key;
		return this;
	}

	public String getBuildid() {
		return buildid;
	}

	/**
	 * 设置所请求的目标建筑物ID，即希望在哪个建筑物内进行查询
	 * 
	 * @param buildid
	 *            目标建筑物ID
	 * @return 当前实例
	 */
	public RMNewSearchPoiUtil setBuildid(String buildid) {
		this.buildid = buildid;
		return this;
	}

	public String getKeywords() {
		return keywords;
	}

	/**
	 * 设置所请求的搜索关键字
	 * 
	 * @param keywords
	 *            搜索关键字
	 * @return 当前实例
	 */
	public RMNewSearchPoiUtil setKeywords(String keywords) {
		this.keywords = keywords;
		return this;
	}

	/**
	 * 启动HTTP异步请求
	 */
	public void searchPoi() {
		// The task reads the fields when it runs, not when this method is called.
		RMAsyncTask task = new RMAsyncTask(new SearchPoiTask());
		task.run();
	}

	/**
	 * SearchPoiTask是真正完成HTTP请求、处理请求回来的JSON数据并将其封装成RMPOIExts对象。
	 * 
	 */
	private class SearchPoiTask implements RMCallBack {
		@Override
		public Object onCallBackStart(Object... objects) {
			// 上报关键字搜索统计
			RQSearchByWordEntity entity = new RQSearchByWordEntity(XunluMap.getInstance().getUserId(), key, buildid, floor, keywords);
			// Sent before the request, so every search is reported whatever the reply, with the
			// user ID taken from XunluMap.
			RMStatistics.statistics(entity);

			RMPOIExts rmPois = new RMPOIExts();
			rmPois.setInterfaceName(SEARCHPOI);
			try {
				String jsonStr = "";
				String url = "https://lbsvip.example/map/h5poi/searchkeys";
				String[] namearr = { "key", "buildId", "keywords", "floor", "pageSize", "pageNo", "x", "y"};
				// Values pair with namearr by index, e.g. pagesize goes out as "pageSize" and
				// pageindex as "pageNo".
				String[] valuearr = { key, buildid, keywords, floor, String.valueOf(pagesize), String.valueOf(pageindex), locationX, locationY};

				jsonStr = RMHttpUtil.connInfo(1, url, namearr, valuearr);

				// On a null reply or "net_error" the result carries only its interface name.
				if (jsonStr == null || "net_error".equals(jsonStr)) {
				} else {
					JSONObject jo = new JSONObject(jsonStr);
					// A reply without a data object throws here, before retCode is read, and the
					// catch marks it -1.
					JSONObject data = jo.getJSONObject("data");
					rmPois.setError_code(Integer.parseInt(jo.getString("retCode")));
					rmPois.setError_msg(jo.getString("message"));
					if (rmPois.getError_code() == 0) {
						if (data.has("pageSize")) {
							rmPois.setPagesize(Integer.parseInt(data.getString("pageSize")));
						}
						if (data.has("pageNo")) {
							rmPois.setPageindex(Integer.parseInt(data.getString("pageNo")));
						}
						if (data.has("pageCount")) {
							rmPois.setPagecount(Integer.parseInt(data.getString("pageCount")));
						}
						ArrayList<POIExt> poilist = new ArrayList<POIExt>();
						if (data.has("dateList")) {
							JSONArray ja = data.getJSONArray("dateList");
							for (int i = 0; i < ja.length(); i++) {
								POIExt poi = new POIExt();
								JSONObject ob = ja.getJSONObject(i);
								poi.setBuildId(ob.getString("buildId"));
								poi.setFloor(ob.getString("floor"));
								poi.setPoiNO(Integer.parseInt(ob.getString("poiNo")));
								if (ob.has("poiName")) {
                                    poi.setName(ob.getString("poiName")); 
                                }
                                // Distance is optional and read as a double, then narrowed to
                                // float; x and y are required and parsed from strings.
                                if (ob.has("dist")) {
                                    poi.setDistance((float) ob.getDouble("dist"));
                                }
								poi.setX(Float.parseFloat(ob.getString("x")));
								poi.setY(Float.parseFloat(ob.getString("y")));
								poilist.add(poi);
							}
						}
						// A successful reply without "dateList" still sets an empty list.
						rmPois.setSearchPoiList(poilist);
					}

				}
			} catch (JSONException e) {
				// a reply that cannot be read is a failure, even after its code was read
				rmPois.setError_code(-1);
				e.printStackTrace();
			}
			return rmPois;
		}

		@Override
		public void onCallBackFinish(Object o) {
			// With no listener the result is dropped; the cast expects the RMPOIExts returned by
			// onCallBackStart.
			if(listener != null){
				listener.onSearchPOI((RMPOIExts)o);
			}
		}
	}


}
