/*
 * Requests a building's detail through RMAsyncTask: onCallBackStart sends the GET and parses the
 * reply, returning an RMBuildDetail on each path, and onCallBackFinish casts it back for the
 * listener. Failures are not thrown: they end as error fields or a detail without a building.
 */
package com.jalbemex.net;

import com.jalbemex.common.http.RMHttpUrl;
import com.jalbemex.common.http.RMHttpUtil;
import com.jalbemex.common.model.BuildingInfo;
import com.jalbemex.common.model.Floor;
import com.jalbemex.common.utils.RMAsyncTask;
import com.jalbemex.common.utils.RMCallBack;
import com.jalbemex.core.XunluMap;
import com.jalbemex.core.model.RMBuildDetail;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches a building's name and floors, with the API key XunluMap holds.
 */
public class RMBuildDetailUtil {

    public interface OnGetBuildDetailListener {
        void onFinished(RMBuildDetail detail);
    }

    public static void requestBuildDetail(final String buildId, final OnGetBuildDetailListener listener) {
        // The key is read on the calling thread, before the task is built, and captured for the
        // request.
        final String key = XunluMap.getInstance().getApiKey();
        new RMAsyncTask(new RMCallBack() {
            @Override
            public Object onCallBackStart(Object... args) {
                RMBuildDetail detail = new RMBuildDetail();
                detail.setInterfaceName("RMBuildDetailUtil.requestBuildDetail");
                String json = RMHttpUtil.connInfo(0, RMHttpUrl.getWEB_URL() + "rtmap_lbs_api/v1/rtmap/build_detail",
                        new String[]{"key", "buildid"}, new String[]{key, buildId});
                // RMHttpUtil signals a failed request with null or the text net_error; the detail
                // then goes back with no error message and no building.
                if (json == null || "net_error".equals(json)) {
                    return detail;
                }
                try {
                    JSONObject jo = new JSONObject(json);
                    JSONObject result = jo.getJSONObject("result");
                    detail.setError_code(result.getInt("error_code"));
                    detail.setError_msg(result.getString("error_msg"));
                    // Only an error code of 0 makes the build object required; any other code
                    // returns just the code and message.
                    if (detail.getError_code() == 0) {
                        JSONObject build = jo.getJSONObject("build");
                        BuildingInfo info = new BuildingInfo();
                        info.setBuildName(build.getString("buildName"));
                        JSONArray floors = build.getJSONArray("floorlist");
                        for (int i = 0; i < floors.length(); i++) {
                            JSONObject f = floors.getJSONObject(i);
                            // Each floorlist entry needs both floor and floorAlias; a missing one
                            // throws, and since setBuild comes after the loop the detail is left
                            // with no building.
                            info.getFloorlist().add(new Floor(f.getString("floor"), f.getString("floorAlias")));
                        }
                        detail.setBuild(info);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return detail;
            }

            @Override
            public void onCallBackFinish(Object result) {
                if (listener != null) {
                    listener.onFinished((RMBuildDetail) result);
                }
            }
        }).run();
    }
}
