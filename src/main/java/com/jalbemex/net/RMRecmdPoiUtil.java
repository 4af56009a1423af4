/*
 * Fetches a floor's recommended POIs with a builder: set the building, floor and listener, then
 * call searchPoi, which runs the GET and parsing through RMAsyncTask. Each path of the task
 * returns an RMPOIs tagged with RECMDPOI.
 */
package com.jalbemex.net;

import com.jalbemex.common.http.RMHttpUrl;
import com.jalbemex.common.http.RMHttpUtil;
import com.jalbemex.common.model.POI;
import com.jalbemex.common.utils.RMAsyncTask;
import com.jalbemex.common.utils.RMCallBack;
import com.jalbemex.core.model.RMPOIs;
import com.jalbemex.net.ifs.OnSearchPoiListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the POIs a building recommends on a floor.
 */
public class RMRecmdPoiUtil {

    /**
     * Set as the interface name on each RMPOIs this class produces.
     */
    public static final String RECMDPOI = "RMRecmdPoiUtil.searchPoi";

    private String key;
    private String buildId;
    private String floor;
    private OnSearchPoiListener listener;

    public RMRecmdPoiUtil(String key) {
        this.key = key;
    }

    public RMRecmdPoiUtil setBuildId(String buildId) {
        this.buildId = buildId;
        return this;
    }

    public RMRecmdPoiUtil setFloor(String floor) {
        this.floor = floor;
        return this;
    }

    public RMRecmdPoiUtil setOnSearchPoiListener(OnSearchPoiListener listener) {
        this.listener = listener;
        return this;
    }

    public void searchPoi() {
        // The query values are copied into an array now, so setters called after searchPoi leave a
        // request already started unchanged.
        final String[] values = {key, buildId, floor};
        new RMAsyncTask(new RMCallBack() {
            @Override
            public Object onCallBackStart(Object... args) {
                RMPOIs pois = new RMPOIs();
                pois.setInterfaceName(RECMDPOI);
                String json = RMHttpUtil.connInfo(0, RMHttpUrl.getWEB_URL() + "rtmap_lbs_api/v1/rtmap/recommend_poi",
                        new String[]{"key", "buildid", "floor"}, values);
                // On a network failure the result carries only its interface name and no POI list.
                if (json == null || "net_error".equals(json)) {
                    return pois;
                }
                try {
                    JSONObject jo = new JSONObject(json);
                    JSONObject result = jo.getJSONObject("result");
                    pois.setError_code(result.getInt("error_code"));
                    pois.setError_msg(result.getString("error_msg"));
                    if (pois.getError_code() == 0) {
                        ArrayList<POI> list = new ArrayList<POI>();
                        // A reply with code 0 but no poilist still sets an empty list rather than
                        // leaving it null.
                        JSONArray ja = jo.optJSONArray("poilist");
                        for (int i = 0; ja != null && i < ja.length(); i++) {
                            JSONObject p = ja.getJSONObject(i);
                            // poiName may be absent and becomes null; buildId, poiNo, floor, x and
                            // y are required, and one missing field stops the parse before any
                            // list is set.
                            list.add(new POI(p.optString("poiName", null), p.getString("buildId"), p.getInt("poiNo"),
                                    p.getString("floor"), (float) p.getDouble("x"), (float) p.getDouble("y")));
                        }
                        pois.setPoilist(list);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return pois;
            }

            @Override
            public void onCallBackFinish(Object result) {
                // The listener field is read here, when the task finishes, not when searchPoi was
                // called.
                if (listener != null) {
                    listener.onSearchPoi((RMPOIs) result);
                }
            }
        }).run();
    }
}
