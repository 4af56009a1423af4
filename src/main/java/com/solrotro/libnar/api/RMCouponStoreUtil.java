/*
 * Requests the store list for a floor and parses the JSON reply into an RMStores object holding
 * StoreBean entries, which goes to an OnSearchStoreListener. Callers set the floor, building id
 * and listener through chained setters, then call searchStore. The request is made with
 * HttpUtil.requestGet inside an RMCallBack: onCallBackStart builds the result, and
 * onCallBackFinish casts its argument to RMStores and forwards it. JSON and number parsing
 * failures are caught, so the callback still returns an RMStores object.
 */
package com.solrotro.libnar.api;

import com.jalbemex.common.utils.RMAsyncTask;
import com.jalbemex.common.utils.RMCallBack;
import com.jalbemex.core.XunluMap;
import com.solrotro.libnar.entity.StoreBean;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
   使用步骤:
   com.solrotro.libnar.api.RMCouponStoreUtil cs = new com.solrotro.libnar.api.RMCouponStoreUtil();
   cs.setFloor("JJ_F1");
   cs.setOnSearchStoreListener(new com.solrotro.libnar.api.OnSearchStoreListener () {

			@Override
			public void onSearchStore(com.solrotro.libnar.api.RMStores arg0) {
				Logger.i("MainActivity", "rmstore:" + arg0.toString());
			}

		});
   cs.searchStore();

 */
public class RMCouponStoreUtil {

	final static String GET_STORE_HOST = "https://appsmall.example/wxapp-root/lbs_api/v1/map/getShopList";

	private OnSearchStoreListener onSearchStoreListener;
	private String floor;
	private String key;
	private String buildId;

	public RMCouponStoreUtil() {
		super();
		// Takes the API key from the XunluMap singleton; the other constructor takes the key
		// directly.
		key = XunluMap.getInstance().getApiKey();
	}

	public RMCouponStoreUtil(String key) {
		super();
		this.key = key;
	}

	/**
	 * 设置楼层id
	 * @param floor 楼层id
	 * @return RMCouponStoreUtil
	 */
	public RMCouponStoreUtil setFloor(String floor) {
		// Returns this so that calls can be chained, as in the class comment.
		this.floor = floor;
		return this;
	}

	/**
	 * 设置楼栋id
	 * @param buildId 楼栋id
	 * @return RMCouponStoreUtil
	 */
	public RMCouponStoreUtil setBuildId(String buildId) {
		this.buildId = buildId;
		return this;
	}

	/**
	 * 设置查询监听器
	 * @param onSearchStoreListener 查询监听器
	 * @return RMCouponStoreUtil
	 */
	public RMCouponStoreUtil setOnSearchStoreListener(
			OnSearchStoreListener onSearchStoreListener) {
		this.onSearchStoreListener = onSearchStoreListener;
		return this;
	}

	/**
	 * 查询楼层内带有优惠券的店铺
	 */
	public void searchStore() {
		new RMAsyncTask(new RMCallBack() {

			@Override
			public void onCallBackFinish(Object result) {
				// With no listener set, the search still runs but its result is discarded.
				if (onSearchStoreListener != null) {
					onSearchStoreListener.onSearchStore((RMStores) result);
				}
			}

			@Override
			public Object onCallBackStart(Object... params) {

				RMStores rmStores = new RMStores();
				rmStores.setInterfaceName("RMCouponStoreUtil.searchStore");
				try {
					HashMap<String, String> paramsMap = new HashMap<String, String>();
					// The floor, and the key and buildId when set, are sent as parameters.
					paramsMap.put("floor", floor);
					paramsMap.put("key", key);
					paramsMap.put("buildId", buildId);
					String result = HttpUtil.requestGet(paramsMap);
					// A null reply or the literal "net_error" returns the RMStores with only its
					// interface name set; error code and store list keep their RMStores defaults.
					if (result == null || "net_error".equals(result)) {
						return rmStores;
					}

					JSONObject jsonObject = new JSONObject(result);
					JSONObject resultObj = jsonObject.getJSONObject("result");
					// error_code is read as a string and parsed; a non-numeric value throws
					// NumberFormatException, which the catch below handles as well.
					rmStores.setError_code(Integer.parseInt(resultObj
							.getString("error_code")));
					rmStores.setError_msg(resultObj.getString("error_msg"));
					// Stores are parsed only when error_code is 0; any other code returns with
					// error_msg set and no store list assigned.
					if (rmStores.getError_code() == 0) {
						ArrayList<StoreBean> storeList = new ArrayList<StoreBean>();
						// A successful reply with no "data" key, or with an empty array, still
						// gets an empty list assigned.
						if (jsonObject.has("data"))
						{
							JSONArray data = jsonObject.getJSONArray("data");
							if (data.length() > 0) {
								for (int i = 0; i < data.length(); i++) {
									JSONObject dataDetails = data.getJSONObject(i);
									String arId = dataDetails.getString("ar_id");
									String[] arIds = arId.split("_");
									StoreBean storeBean = new StoreBean();
									storeBean.setArId(arId);
									// The floor is the part of ar_id before the first underscore,
									// so "JJ_G_003_F1" gives "JJ"; an ar_id with no underscore
									// becomes the floor unchanged.
									storeBean.setFloor(arIds[0]);
									storeBean.setCulturalUrl(dataDetails
											.getString("cultural_url"));
									storeBean.setShopdetailUrl(dataDetails
											.getString("shopdetail_url"));
									storeBean.setHasCoupon(dataDetails
											.getBoolean("has_coupon"));
									// poi_no arrives as a string; one bad entry throws, so the
									// list is never assigned and every store parsed before it is
									// dropped.
									storeBean.setPoiNo(Integer.parseInt(dataDetails
											.getString("poi_no")));
									storeList.add(storeBean);
								}
							}
						}
						rmStores.setStoreList(storeList);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
				return rmStores;
			}
		}).run();
	}
}
