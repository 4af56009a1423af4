package com.jalbemex.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the server STAND-IN (see LocalServer): the shortest path over a building's corridors
 * between two points, across floors by its lifts and escalators, told as the route server tells
 * it: points with their floor, the turns and floor changes marked, the action at each and the
 * nearest POI's name.
 */
class RoutePlanner {

    /**
     * What a floor change costs, in metres.
     */
    private static final double LINK_COST = 15;

    private final JSONObject building;
    private final List<String> floorOf = new ArrayList<String>();
    private final List<float[]> xy = new ArrayList<float[]>();
    private final List<Map<Integer, Double>> edges = new ArrayList<Map<Integer, Double>>();
    private final Map<String, String> linkKinds = new HashMap<String, String>();
    private final List<int[]> ways = new ArrayList<int[]>();
    /**
     * The points joined to each corridor, so two on one corridor join each other too.
     */
    private final Map<int[], List<Integer>> feet = new HashMap<int[], List<Integer>>();

    RoutePlanner(JSONObject building) throws JSONException {
        this.building = building;
        JSONObject corridors = building.getJSONObject("corridors");
        JSONObject nodes = corridors.getJSONObject("nodes");
        Map<String, Integer> index = new HashMap<String, Integer>();
        JSONArray names = nodes.names();
        for (int i = 0; i < names.length(); i++) {
            JSONArray n = nodes.getJSONArray(names.getString(i));
            index.put(names.getString(i), node(n.getString(0), (float) n.getDouble(1), (float) n.getDouble(2)));
        }
        JSONArray list = corridors.getJSONArray("ways");
        for (int i = 0; i < list.length(); i++) {
            int a = index.get(list.getJSONArray(i).getString(0));
            int b = index.get(list.getJSONArray(i).getString(1));
            join(a, b, length(a, b));
            ways.add(new int[]{a, b});
        }
        list = corridors.getJSONArray("links");
        for (int i = 0; i < list.length(); i++) {
            int a = index.get(list.getJSONArray(i).getString(0));
            int b = index.get(list.getJSONArray(i).getString(1));
            join(a, b, LINK_COST);
            linkKinds.put(a + "-" + b, list.getJSONArray(i).getString(2));
            linkKinds.put(b + "-" + a, list.getJSONArray(i).getString(2));
        }
    }

    private int node(String floor, float x, float y) {
        floorOf.add(floor);
        xy.add(new float[]{x, y});
        edges.add(new HashMap<Integer, Double>());
        return floorOf.size() - 1;
    }

    private void join(int a, int b, double cost) {
        edges.get(a).put(b, cost);
        edges.get(b).put(a, cost);
    }

    private double length(int a, int b) {
        return Math.hypot(xy.get(a)[0] - xy.get(b)[0], xy.get(a)[1] - xy.get(b)[1]);
    }

    /**
     * Joins a point to the nearest corridor of its floor; -1 when its floor has none.
     */
    private int attach(JSONObject point) throws JSONException {
        String floor = point.getString("floor");
        float x = (float) point.getDouble("x");
        float y = (float) point.getDouble("y");
        int[] best = null;
        float[] bestFoot = null;
        for (int[] way : ways) {
            if (!floor.equals(floorOf.get(way[0]))) {
                continue;
            }
            float[] a = xy.get(way[0]);
            float[] b = xy.get(way[1]);
            float[] foot = LocalServer.foot(x, y, a[0], a[1], b[0], b[1]);
            if (bestFoot == null || Math.hypot(foot[0] - x, foot[1] - y) < Math.hypot(bestFoot[0] - x, bestFoot[1] - y)) {
                best = way;
                bestFoot = foot;
            }
        }
        if (best == null) {
            return -1;
        }
        int p = node(floor, x, y);
        int f = node(floor, bestFoot[0], bestFoot[1]);
        join(p, f, length(p, f));
        join(f, best[0], length(f, best[0]));
        join(f, best[1], length(f, best[1]));
        List<Integer> onWay = feet.get(best);
        if (onWay == null) {
            onWay = new ArrayList<Integer>();
            feet.put(best, onWay);
        }
        for (int other : onWay) {
            join(f, other, length(f, other));
        }
        onWay.add(f);
        return p;
    }

    /**
     * The route answer: error 5 when no path joins the two points.
     */
    JSONObject plan(JSONObject start, JSONObject end) throws JSONException {
        int from = attach(start);
        int to = attach(end);
        List<Integer> path = from < 0 || to < 0 ? null : shortest(from, to);
        if (path == null) {
            return new JSONObject().put("result", new JSONObject().put("error_code", "5").put("error_msg", "no path"));
        }
        List<Integer> points = new ArrayList<Integer>();
        for (int n : path) {
            int last = points.isEmpty() ? -1 : points.get(points.size() - 1);
            if (last < 0 || !floorOf.get(last).equals(floorOf.get(n)) || length(last, n) > 0.01) {
                points.add(n);
            }
        }
        JSONArray list = new JSONArray();
        double total = 0;
        List<String> floors = floors();
        for (int i = 0; i < points.size(); i++) {
            int n = points.get(i);
            int action = 1;
            double distance = 0;
            if (i == points.size() - 1) {
                action = 8;
            } else if (!floorOf.get(n).equals(floorOf.get(points.get(i + 1)))) {
                boolean up = floors.indexOf(floorOf.get(points.get(i + 1))) > floors.indexOf(floorOf.get(n));
                boolean lift = "lift".equals(linkKinds.get(n + "-" + points.get(i + 1)));
                action = lift ? (up ? 4 : 5) : (up ? 6 : 7);
            } else {
                distance = length(n, points.get(i + 1));
                total += distance;
                if (i > 0 && floorOf.get(points.get(i - 1)).equals(floorOf.get(n))) {
                    action = turn(points.get(i - 1), n, points.get(i + 1));
                }
            }
            list.put(new JSONObject().put("buildId", building.getString("buildId")).put("floor", floorOf.get(n))
                    .put("x", xy.get(n)[0]).put("y", xy.get(n)[1]).put("important", action != 1)
                    .put("action", action).put("poiName", nearestPoi(n)).put("distance", distance));
        }
        return new JSONObject().put("result", new JSONObject().put("error_code", "0").put("error_msg", ""))
                .put("distance", total).put("pointlist", list);
    }

    /**
     * 2 for a right turn at b, 3 for a left one (y grows downwards), 1 for less than 30 degrees.
     */
    private int turn(int a, int b, int c) {
        float dx1 = xy.get(b)[0] - xy.get(a)[0];
        float dy1 = xy.get(b)[1] - xy.get(a)[1];
        float dx2 = xy.get(c)[0] - xy.get(b)[0];
        float dy2 = xy.get(c)[1] - xy.get(b)[1];
        double cross = dx1 * dy2 - dy1 * dx2;
        double angle = Math.toDegrees(Math.atan2(Math.abs(cross), dx1 * dx2 + dy1 * dy2));
        return angle < 30 ? 1 : cross > 0 ? 2 : 3;
    }

    private List<Integer> shortest(int from, int to) {
        int n = floorOf.size();
        double[] dist = new double[n];
        int[] prev = new int[n];
        boolean[] done = new boolean[n];
        Arrays.fill(dist, Double.MAX_VALUE);
        Arrays.fill(prev, -1);
        dist[from] = 0;
        for (int round = 0; round < n; round++) {
            int u = -1;
            for (int i = 0; i < n; i++) {
                if (!done[i] && dist[i] < Double.MAX_VALUE && (u < 0 || dist[i] < dist[u])) {
                    u = i;
                }
            }
            if (u < 0 || u == to) {
                break;
            }
            done[u] = true;
            for (Map.Entry<Integer, Double> e : edges.get(u).entrySet()) {
                if (dist[u] + e.getValue() < dist[e.getKey()]) {
                    dist[e.getKey()] = dist[u] + e.getValue();
                    prev[e.getKey()] = u;
                }
            }
        }
        if (dist[to] == Double.MAX_VALUE) {
            return null;
        }
        List<Integer> path = new ArrayList<Integer>();
        for (int v = to; v >= 0; v = prev[v]) {
            path.add(0, v);
        }
        return path;
    }

    private List<String> floors() throws JSONException {
        List<String> floors = new ArrayList<String>();
        JSONArray list = building.getJSONArray("floors");
        for (int i = 0; i < list.length(); i++) {
            floors.add(list.getJSONObject(i).getString("floor"));
        }
        return floors;
    }

    private String nearestPoi(int n) throws JSONException {
        String name = "";
        double best = Double.MAX_VALUE;
        JSONArray pois = building.getJSONArray("pois");
        for (int i = 0; i < pois.length(); i++) {
            JSONObject p = pois.getJSONObject(i);
            double d = Math.hypot(p.getDouble("x") - xy.get(n)[0], p.getDouble("y") - xy.get(n)[1]);
            if (p.getString("floor").equals(floorOf.get(n)) && d < best) {
                best = d;
                name = p.getString("name");
            }
        }
        return name;
    }
}
