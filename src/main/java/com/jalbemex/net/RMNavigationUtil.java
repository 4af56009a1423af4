/*
 * Posts a routing request as one JSON body and turns the reply into an RMRoute through
 * RMAsyncTask: onCallBackStart builds, sends and parses, and onCallBackFinish casts the RMRoute
 * back for the listener. JSON errors are caught, so problems end as the route's error code and
 * message or as a route cut short.
 */
package com.jalbemex.net;

import com.jalbemex.common.http.RMHttpUrl;
import com.jalbemex.common.http.RMHttpUtil;
import com.jalbemex.common.model.POI;
import com.jalbemex.common.utils.RMAsyncTask;
import com.jalbemex.common.utils.RMCallBack;
import com.jalbemex.core.XunluMap;
import com.jalbemex.core.model.NavigatePoint;
import com.jalbemex.core.model.RMRoute;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the route server for the path between two points of a building, across floors.
 */
public class RMNavigationUtil {

    public interface OnNavigationListener {
        /**
         * The route, on the main thread; its error code is not 0 when no route came.
         */
        void onFinished(RMRoute route);
    }

    /**
     * @param via        points to pass on the way, or null
     * @param avoidStair whether floors are changed by lift or escalator only
     * @param mode       the planner's mode (false: shortest)
     * @param withNodes  whether turns and floor changes are marked as key points
     */
    public static void requestNavigation(final String buildId, final POI start, final POI end, final ArrayList<POI> via,
                                         final boolean avoidStair, final boolean mode, final boolean withNodes,
                                         final OnNavigationListener listener) {
        // The key is read on the calling thread, before the task is built.
        final String key = XunluMap.getInstance().getApiKey();
        new RMAsyncTask(new RMCallBack() {
            @Override
            public Object onCallBackStart(Object... args) {
                RMRoute route = new RMRoute();
                route.setInterfaceName("RMNavigationUtil.requestNavigation");
                try {
                    JSONArray points = new JSONArray();
                    // A null via list sends an empty via array rather than leaving the key out.
                    for (int i = 0; via != null && i < via.size(); i++) {
                        points.put(point(via.get(i)));
                    }
                    // avoid_stair, mode and with_nodes go as JSON booleans; start and end must not
                    // be null, since point calls their getters.
                    JSONObject request = new JSONObject().put("key", key).put("buildid", buildId)
                            .put("start", point(start)).put("end", point(end)).put("via", points)
                            .put("avoid_stair", avoidStair).put("mode", mode).put("with_nodes", withNodes);
                    String json = RMHttpUtil.postConnection(RMHttpUrl.getWEB_URL() + "rtmap_lbs_api/v1/rtmap/navigation",
                            request.toString());
                    // A network failure sets only the message, leaving the error code as a new
                    // RMRoute has it, while a server reply sets both.
                    if (json == null || "net_error".equals(json)) {
                        route.setError_msg("network error");
                        return route;
                    }
                    JSONObject jo = new JSONObject(json);
                    JSONObject result = jo.getJSONObject("result");
                    route.setError_code(result.getInt("error_code"));
                    route.setError_msg(result.getString("error_msg"));
                    if (route.getError_code() == 0) {
                        // The total distance comes from the reply's top level, while each point
                        // carries its own distance field.
                        route.setDistance((float) jo.getDouble("distance"));
                        JSONArray list = jo.getJSONArray("pointlist");
                        for (int i = 0; i < list.length(); i++) {
                            JSONObject p = list.getJSONObject(i);
                            NavigatePoint np = new NavigatePoint();
                            np.setBuildId(p.getString("buildId"));
                            np.setFloor(p.getString("floor"));
                            np.setX((float) p.getDouble("x"));
                            np.setY((float) p.getDouble("y"));
                            np.setImportant(p.getBoolean("important"));
                            np.setAction(p.getInt("action"));
                            // poiName is the one optional field of a point and becomes null when
                            // absent; any other missing field throws.
                            np.setAroundPoiName(p.optString("poiName", null));
                            np.setDistance((float) p.getDouble("distance"));
                            // Points are appended in reply order, so a JSONException partway
                            // through leaves the route with the points before it and error code 0
                            // already set.
                            route.getPointlist().add(np);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return route;
            }

            @Override
            public void onCallBackFinish(Object result) {
                if (listener != null) {
                    listener.onFinished((RMRoute) result);
                }
            }
        }).run();
    }

    /**
     * Builds the point object the server takes from a POI's building, floor, number and
     * coordinates; the POI must not be null.
     */
    private static JSONObject point(POI poi) throws JSONException {
        return new JSONObject().put("buildid", poi.getBuildId()).put("floor", poi.getFloor())
                .put("poi_no", poi.getPoiNO()).put("x", poi.getX()).put("y", poi.getY());
    }
}
