/*
 * Fetches the business classification list for a building from a web API and hands it to a
 * listener. Both fetch overloads end by wrapping a BusinessClassesTask in an RMAsyncTask and
 * calling run, and the one-argument form takes the key from the XunluMap singleton. The task's
 * start callback queries the endpoint and parses the JSON into an RMBusinessClasses. Its finish
 * callback passes an RMBusinessClasses result on to the listener.
 */
package com.jalbemex.net;

import com.jalbemex.common.http.RMHttpUrl;
import com.jalbemex.common.http.RMHttpUtil;
import com.jalbemex.common.model.BuinessClass;
import com.jalbemex.common.utils.RMAsyncTask;
import com.jalbemex.common.utils.RMCallBack;
import com.jalbemex.core.XunluMap;
import com.jalbemex.core.model.RMBusinessClasses;
import com.jalbemex.net.ifs.OnBusinessClassesFetchedListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商业分类接口
 */
public class RMBusinessClassesUtil {

	/**
	 * 商业分类信息获取
	 * 
	 * @param buildId
	 *            建筑id
	 * @param l
	 *            获取结果回调
	 */
	public static void fetch(String buildId,
			OnBusinessClassesFetchedListener l) {

		fetch(XunluMap.getInstance().getApiKey(), buildId, l);
	}

	/**
	 * 商业分类信息获取
	 * 
	 * @param apiKey
	 *            apiKey
	 * @param buildId
	 *            建筑id
	 * @param l
	 *            获取结果回调
	 */
	public static void fetch(String apiKey, String buildId,
			OnBusinessClassesFetchedListener l) {

		RMAsyncTask asyncTask = new RMAsyncTask(new BusinessClassesTask(apiKey,
				buildId, l));
		asyncTask.run();
	}

	private static class BusinessClassesTask implements RMCallBack {

		private String apiKey;
		private String buildId;
		private OnBusinessClassesFetchedListener listener;

		public BusinessClassesTask(String apiKey, String buildId,
				OnBusinessClassesFetchedListener listener) {

			this.apiKey = apiKey;
			this.buildId = buildId;
			this.listener = listener;
		}

		@Override
		public Object onCallBackStart(Object... args) {

			RMBusinessClasses buinessClasses = new RMBusinessClasses();
			try {
				String url = RMHttpUrl.getWEB_URL() + "rtmap_lbs_api/v1/rtmap/build_basicclassification";
				String[] params = { "key", "buildid" };
				String[] values = { apiKey, buildId };
				String jsonResult = RMHttpUtil.connInfo(
						0, url, params, values);
				// On a null reply or the "net_error" marker the new object is returned untouched,
				// with no error code, message or class list set.
				if (jsonResult == null || "net_error".equals(jsonResult)) {

					return buinessClasses;
				}

				JSONObject jsonBuinessClasses = new JSONObject(jsonResult);
				JSONObject result = jsonBuinessClasses.getJSONObject("result");

				// error_code arrives as a JSON string and is parsed to an int, and only code 0
				// leads to the classification array being read.
				buinessClasses.setError_code(Integer.parseInt(result
						.getString("error_code")));
				buinessClasses.setError_msg(result.getString("error_msg"));

				if (buinessClasses.getError_code() == 0) {

					ArrayList<BuinessClass> reBuinessClasses = new ArrayList<BuinessClass>();

					// A success reply without a classification array still yields an empty list
					// rather than none.
					if (jsonBuinessClasses.has("classification")) {

						JSONArray jsonArray = jsonBuinessClasses
								.getJSONArray("classification");
						int length = jsonArray.length();
						BuinessClass buinessClass;
						JSONObject jsonObject;

						for (int i = 0; i < length; i++) {

							buinessClass = new BuinessClass();
							jsonObject = jsonArray.getJSONObject(i);

							// The id field may hold several ids joined by commas, so "3,7" becomes
							// {"3", "7"}.
							buinessClass.setIds(jsonObject.getString("id")
									.split(","));
							buinessClass.setName(jsonObject.getString("name"));
							buinessClass.setImage(jsonObject
									.getString("imageUrl"));
							buinessClass.setType(jsonObject.getInt("type"));

							reBuinessClasses.add(buinessClass);
						}
					}
					buinessClasses.setBuinessClasses(reBuinessClasses);
				}
			} catch (JSONException e) {
				// A JSON error keeps whatever was set before it, so the result can carry a code
				// and message but no list.
				e.printStackTrace();
			}
			return buinessClasses;
		}

		@Override
		public void onCallBackFinish(Object result) {

			// With a null listener the request still runs but its result is dropped.
			if (listener != null) {

				listener.onBusinessClassesFetched((RMBusinessClasses) result);
			}
		}
	}
}
