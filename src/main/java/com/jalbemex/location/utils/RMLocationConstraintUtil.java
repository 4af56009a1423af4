/*
 * Sends the previous and current indoor positions to a remote route-constraint service and hands
 * the server's corrected position to a caller-supplied listener. getConstraintLocation wraps a
 * ConstraintQuery in an RMAsyncTask and passes the two locations to run. queryConstraint builds
 * the JSON request, posts it and parses the reply into an RMLocationConstraint, which
 * onCallBackFinish then delivers to the listener. The last location may be null, but the current
 * one is read without a check.
 */
package com.jalbemex.location.utils;

import android.content.Context;
import android.text.TextUtils;

import com.jalbemex.common.http.RMHttpUrl;
import com.jalbemex.common.http.RMHttpUtil;
import com.jalbemex.common.model.RMLocation;
import com.jalbemex.common.utils.RMAsyncTask;
import com.jalbemex.common.utils.RMCallBack;
import com.jalbemex.location.entity.RMLocationConstraint;

import org.json.JSONException;
import org.json.JSONObject;

public class RMLocationConstraintUtil {
	/**
	 * Called with the query's result even when the request failed or the reply was unusable, so
	 * implementations must check the error fields.
	 */
	public interface OnConstraintCallBack{
		public void onConstraintCallBack(RMLocationConstraint constraint);
	}
	
	public static void getConstraintLocation(Context context,String key,String mac_uuid,RMLocation lastLocation,
			RMLocation currentLocation, OnConstraintCallBack callback){
		// The locations are passed in the order queryConstraint reads them: index 0 is the last
		// location and index 1 is the current one. key becomes the app key and mac_uuid the
		// fallback user id.
		new RMAsyncTask(new ConstraintQuery(context, key,mac_uuid, callback)).run(lastLocation,currentLocation);
	}
	
	private static class ConstraintQuery implements RMCallBack{
		private Context mContext;
		private OnConstraintCallBack callBack;
		private String appKey;
		private String defaultUserId;
		
		
		public ConstraintQuery(Context context,String appKey,String defaultUserId,OnConstraintCallBack callBack){
			this.mContext=context;
			this.appKey = appKey;
			this.defaultUserId = defaultUserId;
			this.callBack=callBack;
		}
		/**
		 * Always returns a constraint tagged with the interface name. Position fields are filled
		 * only when the server answers with error code 0 and includes lbsinfo. A JSONException
		 * keeps whatever was set before it.
		 */
		public RMLocationConstraint queryConstraint(Object... params){
			RMLocation lastLocation=(RMLocation)params[0];
			RMLocation currentLocation=(RMLocation)params[1];
			RMLocationConstraint locationConstraint=new RMLocationConstraint();
			locationConstraint.setInterfaceName("lbs_route_constraint");
			try {
				JSONObject jsonObject = new JSONObject();
				// A user id carried on the current location takes precedence over the id supplied
				// at construction.
				String userkey = "";
				if (!TextUtils.isEmpty(currentLocation.getUserID())) {
					userkey = currentLocation.getUserID();
				} else {
					userkey = defaultUserId;
				}
				jsonObject.put("user_id", userkey);
				jsonObject.put("user_id_desc", "openId");
				jsonObject.put("brand", PhoneManager.getPhoneType());
				jsonObject.put("imei", PhoneManager.getMac(mContext));
				jsonObject.put("key", appKey);
				// Without a previous fix, the request sends a zero timestamp.
				if(lastLocation!=null){
					JSONObject jsonObjectLast=new JSONObject();
					jsonObjectLast.put("buildid", lastLocation.getBuildID());
					jsonObjectLast.put("build_name","");
					jsonObjectLast.put("floor", lastLocation.getFloor());
					jsonObjectLast.put("floor_desc", "");
					jsonObjectLast.put("x", lastLocation.getX());
					jsonObjectLast.put("y", lastLocation.getY());
					jsonObject.put("latest_lbsinfo", jsonObjectLast);
					jsonObject.put("latest_ts", lastLocation.getTimestamp());
				}else {
					jsonObject.put("latest_lbsinfo", null);
					jsonObject.put("latest_ts", 0);
				}
				
				JSONObject jsonObjectCurrent=new JSONObject();
				jsonObjectCurrent.put("buildid", currentLocation.getBuildID());
				jsonObjectCurrent.put("build_name", "");
				jsonObjectCurrent.put("floor", currentLocation.getFloor());
				jsonObjectCurrent.put("floor_desc", "");
				jsonObjectCurrent.put("x", currentLocation.getX());
				jsonObjectCurrent.put("y", currentLocation.getY());
				jsonObject.put("cur_lbsinfo", jsonObjectCurrent);
				jsonObject.put("cur_ts", currentLocation.getTimestamp());
				String result = RMHttpUtil.postConnection(RMHttpUrl.CONSTRAINT_URL,
						jsonObject.toString(),1000);
				// A null result or the "net_error" marker means there is no usable response, so
				// the constraint keeps only its interface name.
				if(result!=null&&!"net_error".equals(result)){
					JSONObject json=new JSONObject(result);
					JSONObject jsonObjectResult=json.getJSONObject("result");
					// The server sends numeric values as strings, so they are parsed here and
					// again for x and y.
					locationConstraint.setError_code(Integer.parseInt(jsonObjectResult.getString("error_code")));
					locationConstraint.setError_msg(jsonObjectResult.getString("error_msg"));
					if(locationConstraint.getError_code()==0){
						if(json.has("lbsinfo")){
							JSONObject jsonObjectLBSINFO=json.getJSONObject("lbsinfo");
							locationConstraint.setBuildid(jsonObjectLBSINFO.getString("buildid"));
							locationConstraint.setBuildName(jsonObjectLBSINFO.getString("build_name"));
							locationConstraint.setFloor(jsonObjectLBSINFO.getString("floor"));
							locationConstraint.setFloorDesc(jsonObjectLBSINFO.getString("floor_desc"));
							locationConstraint.setX(Float.parseFloat(jsonObjectLBSINFO.getString("x")));
							locationConstraint.setY(Float.parseFloat(jsonObjectLBSINFO.getString("y")));
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return locationConstraint;
		}
		@Override
		public Object onCallBackStart(Object[] results) {
			// results holds the arguments given to run.
			return queryConstraint(results);
		}
		@Override
		public void onCallBackFinish(Object object) {
			if(callBack!=null){
				callBack.onConstraintCallBack((RMLocationConstraint)object);
			}
		}
		
	}
}
