/*
 * Fetches guided-tour points for a building by posting a JSON request to a fixed endpoint and
 * turning the reply into a ToursData. fetchTours reads the API key from the XunluMap singleton and
 * hands a ToursCall to an RMAsyncTask. ToursCall's onCallBackStart builds the request, posts it
 * and parses the reply, and onCallBackFinish forwards its result object to the caller's
 * ToursCallBack. Failures reach the caller as an error code and message inside ToursData, not as
 * thrown exceptions.
 */
package com.veltara.mapkit.api;

import com.jalbemex.common.http.RMHttpUtil;
import com.jalbemex.common.utils.RMAsyncTask;
import com.jalbemex.common.utils.RMCallBack;
import com.jalbemex.core.XunluMap;
import com.jalbemex.core.model.Location;
import com.solrotro.libnar.entity.TourPOI;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Api {

	private static final String AHOST = "https://locateapi.example/lbs_api/v1/map/guided_tours";

	/**
	 * Floor and location may be null; they are then left out of the request.
	 */
	public static void fetchTours(String building, String floor, Location location, ToursCallBack callBack) {
		// The key is read on each call, so a key changed on XunluMap applies to the next fetch.
		String key = XunluMap.getInstance().getApiKey();
		new RMAsyncTask(new ToursCall(key, building, floor, location, callBack)).run();
	}

	/**
	 * Holds the request parameters captured by fetchTours until the task runs.
	 */
	private static class ToursCall implements RMCallBack {

		private String appkey;
		private String buildId;
		private String floor;
		private Location location;
		private ToursCallBack callBack;

		public ToursCall(String appkey, String buildId, String floor, Location location, ToursCallBack callBack) {
			this.appkey = appkey;
			this.buildId = buildId;
			this.floor = floor;
			this.location = location;
			this.callBack = callBack;
		}

		@Override
		public Object onCallBackStart(Object... args) {
			ToursData toursdata = new ToursData();
			// Preset so that a null or "net_error" reply still yields a message; the error code
			// keeps whatever default ToursData gives it.
			toursdata.setError_msg("error");
			try {
				JSONObject jsonobj = new JSONObject();
				jsonobj.put("key", appkey);
				jsonobj.put("buildid", buildId);
				if(floor!=null){
					jsonobj.put("floor", floor);
				}
				if(location!=null){
					jsonobj.put("x", location.getX());
					jsonobj.put("y", location.getY());
				}
				
				// A null result or the literal "net_error" means the post itself failed, and the
				// JSON parsing below is skipped.
				String result = RMHttpUtil.postConnection(AHOST, jsonobj.toString());

				if (result != null && !"net_error".equals(result)) {
					JSONObject objNode = new JSONObject(result);
					JSONObject obj = objNode.getJSONObject("result");
					// The code arrives as a string and is parsed, so "0" becomes 0.
					toursdata.setError_code(Integer.parseInt(obj.getString("error_code")));
					toursdata.setError_msg(obj.getString("error_msg"));
					
					// Points are read only when the server reports code 0; a reply without
					// "pointlist" gives an empty list, not null.
					if(toursdata.getError_code()==0){
						ArrayList<TourPOI> pointlist = new ArrayList<TourPOI>();
						if (objNode.has("pointlist")) {
							JSONArray jsonArray = objNode.getJSONArray("pointlist");
							for (int i = 0; i < jsonArray.length(); i++) {
								TourPOI pointInfo = new TourPOI();
								JSONObject jsonObject = jsonArray.getJSONObject(i);
								pointInfo.setPoiNO(jsonObject.getInt("poi_no"));
								pointInfo.setBuildId(jsonObject.getString("build_id"));
								pointInfo.setFloor(jsonObject.getString("floor"));
								if (jsonObject.has("poi_name")) {
									pointInfo.setName(jsonObject.getString("poi_name"));
								}
								// Coordinates arrive as strings and are parsed to float, for
								// example "12.5" becomes 12.5f.
								pointInfo.setX(Float.parseFloat(jsonObject.getString("x")));
								pointInfo.setY(Float.parseFloat(jsonObject.getString("y")));
								pointInfo.setOrder(jsonObject.getString("order"));
								pointlist.add(pointInfo);
							}

						}
						if (objNode.has("holiday")) {
							toursdata.setHoliday(objNode.getString("holiday"));
						}
						toursdata.setPointlist(pointlist);
					}
				}
			} catch (JSONException e) {
				// a reply that cannot be read is a failure, even after its error code was read
				toursdata.setError_code(-1);
				e.printStackTrace();
			}

			return toursdata;
		}

		@Override
		public void onCallBackFinish(Object result) {
			// With no callback the parsed data is discarded.
			if (callBack != null) {
				// The cast relies on the result passed in being the ToursData returned by
				// onCallBackStart.
				callBack.onFetched((ToursData) result);
			}
		}

	}

}
