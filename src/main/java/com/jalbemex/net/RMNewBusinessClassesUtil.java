/*
 * Fetches a building's quick-search categories near a point, each with its list of nearby POIs,
 * and hands the parsed result to a listener. Both fetch overloads end in the five-argument one.
 * That overload wraps a FetchBusinessClassesTask in an RMAsyncTask and runs it. The task's
 * onCallBackStart sends the query and turns the JSON reply into an RMNewBusinessClasses, and
 * onCallBackFinish passes that object to the listener. Each task keeps its own copy of the
 * arguments, so separate calls share no state here.
 */
package com.jalbemex.net;

import com.jalbemex.common.http.RMHttpUtil;
import com.jalbemex.common.model.NewBuinessClass;
import com.jalbemex.common.model.POI;
import com.jalbemex.common.utils.RMAsyncTask;
import com.jalbemex.common.utils.RMCallBack;
import com.jalbemex.core.XunluMap;
import com.jalbemex.core.model.RMNewBusinessClasses;
import com.jalbemex.net.ifs.OnNewBusinessClassesFetchedListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RMNewBusinessClassesUtil {
    public static void fetch(String buildid, String floor, String x, String y, OnNewBusinessClassesFetchedListener listener) {
        // Takes the API key from the XunluMap singleton at the moment fetch is called.
        fetch(XunluMap.getInstance().getApiKey(), buildid, floor, x, y, listener);
    }

    public static void fetch(String key, String buildid, String floor, String x, String y, OnNewBusinessClassesFetchedListener listener) {
        RMAsyncTask task = new RMAsyncTask(new FetchBusinessClassesTask(key, buildid, floor, x, y, listener));
        task.run();
    }

    /**
     * Holds one request's arguments; being static, it keeps no link to an enclosing instance.
     */
    private static class FetchBusinessClassesTask implements RMCallBack {
        private OnNewBusinessClassesFetchedListener listener;
        private String buildId;
        private String floor;
        private String locationX;
        private String locationY;
        private String key;

        public FetchBusinessClassesTask(String key, String buildId, String floor, String x, String y, OnNewBusinessClassesFetchedListener listener) {
            this.key = key;
            this.buildId = buildId;
            this.floor = floor;
            this.locationX = x;
            this.locationY = y;
            this.listener = listener;
        }

        @Override
        public Object onCallBackStart(Object... objects) {
            RMNewBusinessClasses businessClasses = new RMNewBusinessClasses();
            try {
                String url = "https://lbsvip.example/map/h5poi/getQuickSearch";
                String[] nameArray = {"buildId", "key", "floor", "x", "y"};
                // Values pair with nameArray by index, so buildId is sent as "buildId" and
                // locationX as "x"; reordering one array without the other mislabels the
                // parameters.
                String[] valueArray = {buildId, key, floor, locationX, locationY};
                String jsonStr = RMHttpUtil.connInfo(url, nameArray, valueArray);

                // On a null reply or the "net_error" string nothing is parsed, and the result
                // keeps its default error code and message with no class list set.
                if (jsonStr != null && !"net_error".equals(jsonStr)) {
                    JSONObject jo = new JSONObject(jsonStr);
                    businessClasses.setError_code(Integer.parseInt(jo.getString("retCode")));
                    businessClasses.setError_msg(jo.getString("message"));
                    // Only a retCode of 0 fills the class list; a successful reply without "data"
                    // still gets an empty list rather than none.
                    if (businessClasses.getError_code() == 0) {
                        ArrayList<NewBuinessClass> classes = new ArrayList<NewBuinessClass>();
                        if (jo.has("data")) {
                            JSONArray ja = jo.getJSONArray("data");
                            for (int i = 0; i < ja.length(); i++) {
                                NewBuinessClass nbc = new NewBuinessClass();
                                JSONObject jo_ = ja.getJSONObject(i);
                                nbc.setId(jo_.getInt("id"));
                                nbc.setName(jo_.getString("name"));
                                nbc.setImage(jo_.getString("icon"));
                                // Every class must carry id, name, icon and poilist. A missing key
                                // throws JSONException, which stops parsing with the code and
                                // message already read and no class list set.
                                JSONArray ja_ = jo_.getJSONArray("poilist");
                                List<POI> poiList = new ArrayList<POI>();
                                for (int j = 0; j < ja_.length(); j++) {
                                    JSONObject jo_j = ja_.getJSONObject(j);
                                    POI poi = new POI();
                                    poi.setBuildId(jo_j.getString("buildId"));
                                    poi.setFloor(jo_j.getString("floor"));
                                    poi.setPoiNO(jo_j.getInt("poiNo"));
                                    poi.setName(jo_j.getString("poiName"));
                                    // Coordinates and distance arrive as doubles and are narrowed
                                    // to float.
                                    poi.setX((float) jo_j.getDouble("x"));
                                    poi.setY((float) jo_j.getDouble("y"));
                                    poi.setDistance((float) jo_j.getDouble("dist"));
                                    poiList.add(poi);
                                }
                                nbc.setPoiList(poiList);
                                classes.add(nbc);
                            }
                        }
                        businessClasses.setBuinessClasses(classes);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return businessClasses;
        }

        @Override
        public void onCallBackFinish(Object o) {
            // With no listener the result is dropped; the cast expects the RMNewBusinessClasses
            // returned by onCallBackStart.
            if (listener != null) {
                listener.onBusinessClassesFetched((RMNewBusinessClasses) o);
            }
        }
    }
}
