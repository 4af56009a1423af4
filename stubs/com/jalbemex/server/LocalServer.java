package com.jalbemex.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * STAND-IN for the map vendor's servers (building detail, map packages, business classes, POI
 * searches, recommended POIs, route planning, route constraint, guided tours, coupon shops, usage
 * statistics, the business classes' icons from stubs/icons, plain placeholders) and for the analytics servers (remote config groups, and the log collector over
 * HTTPS). It is not the vendor's code: it answers the requests this project sends, computing each
 * answer from one sample data file (stubs/sample-building.json, or the file the "rtmap.data"
 * property names). It listens on 127.0.0.1 only; the app reaches it through RMHttpUtil's
 * "rtmap.server" setting, and the collector through the config it serves ("${collector}" in the
 * data is its address). The collector's certificate is stubs/collector.p12, made for 127.0.0.1;
 * stubs/collector-trust.p12 (password "collector") is a trust store that trusts it.
 * <p>
 * Alone (see README): {@code mvn -q compile exec:java -Dexec.mainClass=com.jalbemex.server.LocalServer
 * -Dexec.classpathScope=compile [-Dexec.args=PORT]}
 */
public class LocalServer {

    private final HttpServer http;
    private final HttpsServer collector;
    private final List<String> uploads = Collections.synchronizedList(new ArrayList<String>());
    private final JSONObject data;
    private final Path icons;
    private final Map<String, JSONObject> buildings = new HashMap<String, JSONObject>();
    private final List<JSONObject> statistics = Collections.synchronizedList(new ArrayList<JSONObject>());

    private LocalServer(int port) throws IOException, JSONException {
        String file = System.getProperty("rtmap.data", "stubs/sample-building.json");
        data = new JSONObject(new String(Files.readAllBytes(Paths.get(file)), "UTF-8"));
        icons = Paths.get(file).resolveSibling("icons");
        JSONArray list = data.getJSONArray("buildings");
        for (int i = 0; i < list.length(); i++) {
            buildings.put(list.getJSONObject(i).getString("buildId"), list.getJSONObject(i));
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        http.start();
        collector = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        collector.setHttpsConfigurator(new HttpsConfigurator(tls()));
        collector.createContext("/upload", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                uploads.add(read(exchange.getRequestBody()));
                exchange.sendResponseHeaders(200, -1);
                exchange.close();
            }
        });
        collector.start();
    }

    private static SSLContext tls() throws IOException {
        try {
            char[] password = "collector".toCharArray();
            KeyStore keys = KeyStore.getInstance("PKCS12");
            InputStream in = Files.newInputStream(Paths.get(System.getProperty("rtmap.collector.keystore", "stubs/collector.p12")));
            keys.load(in, password);
            in.close();
            KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            factory.init(keys, password);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(factory.getKeyManagers(), null, null);
            return context;
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    /**
     * Starts a server on the port (0 for any free one).
     */
    public static LocalServer start(int port) throws IOException, JSONException {
        return new LocalServer(port);
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        collector.stop(0);
    }

    /**
     * The collector's address, host and port.
     */
    public String collectorHost() {
        return "127.0.0.1:" + collector.getAddress().getPort();
    }

    /**
     * The log batches the collector has received.
     */
    public List<String> uploads() {
        return new ArrayList<String>(uploads);
    }

    /**
     * The statistics events received so far.
     */
    public List<JSONObject> statistics() {
        return new ArrayList<JSONObject>(statistics);
    }

    public static void main(String[] args) throws Exception {
        LocalServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("rtmap stand-in server listening on " + server.url() + ", log collector on https://"
                + server.collectorHost());
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.startsWith("/icons/")) {
            icon(exchange, path);
            return;
        }
        String body = read(exchange.getRequestBody());
        Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        String answer;
        try {
            JSONObject json = contentType != null && contentType.startsWith("application/json")
                    ? new JSONObject(body) : new JSONObject();
            query.putAll(form(json.length() == 0 ? body : ""));
            answer = answer(path, query, json);
        } catch (JSONException e) {
            answer = "{\"result\":{\"error_code\":\"9\",\"error_msg\":\"bad request\"}}";
        }
        if (answer == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] bytes = answer.getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    /**
     * The category icon the path names (/icons/NAME.png): the image file of that name in the icons
     * folder beside the sample data, or 404 when there is none.
     */
    private void icon(HttpExchange exchange, String path) throws IOException {
        Path image = icons.resolve(Paths.get(path).getFileName());
        if (!Files.isRegularFile(image)) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] bytes = Files.readAllBytes(image);
        exchange.getResponseHeaders().set("Content-Type", "image/png");
        exchange.sendResponseHeaders(200, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    /**
     * The answer to a request, or null for a path that is not served.
     */
    private String answer(String path, Map<String, String> q, JSONObject json) throws JSONException {
        if (path.endsWith("/rtmap/statistics")) {
            statistics.add(json);
            return result(0, "").toString();
        }
        if (path.endsWith("/orange/config")) {
            JSONObject group = data.getJSONObject("config").optJSONObject(String.valueOf(q.get("group")));
            return group == null ? "{}" : group.toString().replace("${collector}", collectorHost());
        }
        if (path.endsWith("/map/getShopList")) {
            return shops(q.get("floor")).toString();
        }
        boolean retCode = path.endsWith("/searchkeys") || path.endsWith("/getQuickSearch");
        String buildId = first(q.get("buildid"), q.get("buildId"), json.optString("buildid", null),
                json.has("cur_lbsinfo") ? json.getJSONObject("cur_lbsinfo").optString("buildid", null) : null);
        JSONObject building = buildId == null ? null : buildings.get(buildId);
        if (building == null) {
            int code = buildId == null ? 2 : 1;
            String msg = buildId == null ? "buildid is required" : "unknown building " + buildId;
            return (retCode ? retCode(code, msg) : result(code, msg)).toString();
        }
        if (path.endsWith("/rtmap/build_detail")) {
            return buildDetail(building).toString();
        }
        if (path.endsWith("/rtmap/build_basicclassification")) {
            return classification(building).toString();
        }
        if (path.endsWith("/rtmap/recommend_poi")) {
            return recommend(building, q.get("floor")).toString();
        }
        if (path.endsWith("/maps/poi/searchkeys")) {
            return search(building, q, true).toString();
        }
        if (path.endsWith("/map/h5poi/searchkeys")) {
            return search(building, q, false).toString();
        }
        if (path.endsWith("/map/h5poi/getQuickSearch")) {
            return quickSearch(building, q).toString();
        }
        if (path.endsWith("/rtmap/route_constraint")) {
            return constraint(building, json.getJSONObject("cur_lbsinfo")).toString();
        }
        if (path.endsWith("/rtmap/map_package")) {
            return mapPackage(building, q.get("floor")).toString();
        }
        if (path.endsWith("/rtmap/navigation")) {
            return new RoutePlanner(building).plan(json.getJSONObject("start"), json.getJSONObject("end")).toString();
        }
        if (path.endsWith("/map/guided_tours")) {
            return tours(building).toString();
        }
        return null;
    }

    private static String first(String... values) {
        for (String v : values) {
            if (v != null && !v.isEmpty()) {
                return v;
            }
        }
        return null;
    }

    private static JSONObject result(int code, String msg) throws JSONException {
        return new JSONObject().put("result", new JSONObject().put("error_code", String.valueOf(code)).put("error_msg", msg));
    }

    private static JSONObject retCode(int code, String msg) throws JSONException {
        return new JSONObject().put("retCode", String.valueOf(code)).put("message", msg).put("data", new JSONObject());
    }

    private JSONObject buildDetail(JSONObject building) throws JSONException {
        return result(0, "").put("build", new JSONObject().put("buildName", building.getString("buildName"))
                .put("floorlist", building.getJSONArray("floors")));
    }

    private JSONObject classification(JSONObject building) throws JSONException {
        JSONArray out = new JSONArray();
        JSONArray classes = building.getJSONArray("classes");
        for (int i = 0; i < classes.length(); i++) {
            JSONObject c = classes.getJSONObject(i);
            out.put(new JSONObject().put("id", c.getString("id")).put("name", c.getString("name"))
                    .put("imageUrl", url() + "/icons/" + c.getString("icon") + ".png").put("type", c.getInt("type")));
        }
        return result(0, "").put("classification", out);
    }

    private JSONObject recommend(JSONObject building, String floor) throws JSONException {
        JSONArray out = new JSONArray();
        JSONArray numbers = building.getJSONArray("recommend");
        for (JSONObject p : pois(building)) {
            for (int i = 0; i < numbers.length(); i++) {
                if (numbers.getInt(i) == p.getInt("poiNo") && (floor == null || floor.equals(p.getString("floor")))) {
                    out.put(poi(building, p, null, false));
                }
            }
        }
        return result(0, "").put("poilist", out);
    }

    /**
     * A page of the building's POIs that match the keyword (in the name or the keywords), the
     * floor and the category ids given, nearest first when a point is given.
     */
    private JSONObject search(JSONObject building, Map<String, String> q, boolean categories) throws JSONException {
        String keywords = q.get("keywords");
        String floor = q.get("floor");
        List<String> classIds = q.get("classid") == null ? null : java.util.Arrays.asList(q.get("classid").split(","));
        final float[] at = point(q);
        List<JSONObject> found = new ArrayList<JSONObject>();
        for (JSONObject p : pois(building)) {
            if (keywords != null && !keywords.isEmpty() && !p.getString("name").toLowerCase().contains(keywords.toLowerCase())
                    && !p.optString("keywords").contains(keywords)) {
                continue;
            }
            if (floor != null && !floor.isEmpty() && !floor.equals(p.getString("floor"))) {
                continue;
            }
            if (classIds != null && !classIds.contains(p.getString("category"))) {
                continue;
            }
            found.add(p);
        }
        sortByDistance(found, at);
        int size = Math.max(1, parse(q.get("pageSize"), 30));
        int page = Math.max(1, parse(q.get("pageNo"), 1));
        JSONArray list = new JSONArray();
        for (int i = (page - 1) * size; i < Math.min(found.size(), page * size); i++) {
            JSONObject p = poi(building, found.get(i), at, true);
            if (categories) {
                p.remove("dist");
                p.put("id", found.get(i).getString("category")).put("keywords", found.get(i).optString("keywords"));
            }
            list.put(p);
        }
        JSONObject page1 = new JSONObject().put("pageSize", String.valueOf(size)).put("pageNo", String.valueOf(page))
                .put("pageCount", String.valueOf((found.size() + size - 1) / size)).put("dateList", list);
        return retCode(0, "").put("data", page1);
    }

    /**
     * Each business class with its POIs on the floor, nearest to the point first.
     */
    private JSONObject quickSearch(JSONObject building, Map<String, String> q) throws JSONException {
        float[] at = point(q);
        String floor = q.get("floor");
        JSONArray out = new JSONArray();
        JSONArray classes = building.getJSONArray("classes");
        for (int i = 0; i < classes.length(); i++) {
            JSONObject c = classes.getJSONObject(i);
            List<String> ids = java.util.Arrays.asList(c.getString("id").split(","));
            List<JSONObject> found = new ArrayList<JSONObject>();
            for (JSONObject p : pois(building)) {
                if (ids.contains(p.getString("category")) && (floor == null || floor.equals(p.getString("floor")))) {
                    found.add(p);
                }
            }
            sortByDistance(found, at);
            JSONArray list = new JSONArray();
            for (JSONObject p : found) {
                list.put(poi(building, p, at, false).put("dist", at == null ? 0 : distance(p, at)));
            }
            out.put(new JSONObject().put("id", Integer.parseInt(ids.get(0))).put("name", c.getString("name"))
                    .put("icon", url() + "/icons/" + c.getString("icon") + ".png").put("poilist", list));
        }
        return retCode(0, "").put("data", out);
    }

    /**
     * The fix moved onto the nearest corridor of its floor.
     */
    private JSONObject constraint(JSONObject building, JSONObject fix) throws JSONException {
        String floor = fix.optString("floor");
        float x = (float) fix.getDouble("x");
        float y = (float) fix.getDouble("y");
        float[] best = null;
        JSONObject corridors = building.getJSONObject("corridors");
        JSONObject nodes = corridors.getJSONObject("nodes");
        JSONArray ways = corridors.getJSONArray("ways");
        for (int i = 0; i < ways.length(); i++) {
            JSONArray a = nodes.getJSONArray(ways.getJSONArray(i).getString(0));
            JSONArray b = nodes.getJSONArray(ways.getJSONArray(i).getString(1));
            if (!floor.equals(a.getString(0))) {
                continue;
            }
            float[] foot = foot(x, y, (float) a.getDouble(1), (float) a.getDouble(2), (float) b.getDouble(1), (float) b.getDouble(2));
            if (best == null || Math.hypot(foot[0] - x, foot[1] - y) < Math.hypot(best[0] - x, best[1] - y)) {
                best = foot;
            }
        }
        if (best == null) {
            return result(4, "no corridor on floor " + floor);
        }
        return result(0, "").put("lbsinfo", new JSONObject().put("buildid", building.getString("buildId"))
                .put("build_name", building.getString("buildName")).put("floor", floor)
                .put("floor_desc", alias(building, floor)).put("x", String.valueOf(best[0])).put("y", String.valueOf(best[1])));
    }

    /**
     * What the map view draws of a floor: the building's size and the floor's POIs.
     */
    private JSONObject mapPackage(JSONObject building, String floor) throws JSONException {
        if (alias(building, floor).isEmpty()) {
            return result(6, "unknown floor " + floor);
        }
        JSONArray out = new JSONArray();
        for (JSONObject p : pois(building)) {
            if (p.getString("floor").equals(floor)) {
                out.put(new JSONObject().put("poiNo", p.getInt("poiNo")).put("name", p.getString("name"))
                        .put("category", p.getString("category")).put("x", p.getDouble("x")).put("y", p.getDouble("y")));
            }
        }
        return result(0, "").put("length", building.getDouble("length")).put("width", building.getDouble("width"))
                .put("pois", out);
    }

    private JSONObject tours(JSONObject building) throws JSONException {
        JSONObject tour = building.optJSONObject("tour");
        if (tour == null) {
            return result(3, "no guided tour in this building");
        }
        JSONArray stops = tour.getJSONArray("stops");
        JSONArray out = new JSONArray();
        for (int i = 0; i < stops.length(); i++) {
            for (JSONObject p : pois(building)) {
                if (p.getInt("poiNo") == stops.getInt(i)) {
                    out.put(new JSONObject().put("poi_no", p.getInt("poiNo")).put("build_id", building.getString("buildId"))
                            .put("floor", p.getString("floor")).put("poi_name", p.getString("name"))
                            .put("x", String.valueOf(p.getDouble("x"))).put("y", String.valueOf(p.getDouble("y")))
                            .put("order", String.valueOf(i + 1)));
                }
            }
        }
        return result(0, "").put("pointlist", out).put("holiday", tour.getString("holiday"));
    }

    private JSONObject shops(String floor) throws JSONException {
        if (floor == null || floor.isEmpty()) {
            return result(2, "floor is required");
        }
        JSONArray out = new JSONArray();
        JSONArray shops = data.getJSONArray("shops");
        for (int i = 0; i < shops.length(); i++) {
            if (shops.getJSONObject(i).getString("ar_id").startsWith(floor + "_")) {
                out.put(shops.getJSONObject(i));
            }
        }
        return result(0, "").put("data", out);
    }

    private static List<JSONObject> pois(JSONObject building) throws JSONException {
        List<JSONObject> list = new ArrayList<JSONObject>();
        JSONArray pois = building.getJSONArray("pois");
        for (int i = 0; i < pois.length(); i++) {
            list.add(pois.getJSONObject(i));
        }
        return list;
    }

    /**
     * A POI as the search answers give it: number and coordinates as text, distance from the point
     * when one is given.
     */
    private static JSONObject poi(JSONObject building, JSONObject p, float[] at, boolean text) throws JSONException {
        JSONObject out = new JSONObject().put("buildId", building.getString("buildId")).put("floor", p.getString("floor"))
                .put("poiName", p.getString("name"));
        if (text) {
            out.put("poiNo", String.valueOf(p.getInt("poiNo"))).put("x", String.valueOf(p.getDouble("x")))
                    .put("y", String.valueOf(p.getDouble("y")));
        } else {
            out.put("poiNo", p.getInt("poiNo")).put("x", p.getDouble("x")).put("y", p.getDouble("y"));
        }
        if (at != null && text) {
            out.put("dist", distance(p, at));
        }
        return out;
    }

    private static String alias(JSONObject building, String floor) throws JSONException {
        JSONArray floors = building.getJSONArray("floors");
        for (int i = 0; i < floors.length(); i++) {
            if (floors.getJSONObject(i).getString("floor").equals(floor)) {
                return floors.getJSONObject(i).getString("floorAlias");
            }
        }
        return "";
    }

    /**
     * The point a request asks about, or null when it gives none (or 0, 0).
     */
    private static float[] point(Map<String, String> q) {
        float x = Math.abs(parseFloat(q.get("x")));
        float y = Math.abs(parseFloat(q.get("y")));
        return x == 0 && y == 0 ? null : new float[]{x, y};
    }

    private static void sortByDistance(List<JSONObject> pois, final float[] at) {
        if (at == null) {
            return;
        }
        Collections.sort(pois, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                return Double.compare(distance(a, at), distance(b, at));
            }
        });
    }

    private static double distance(JSONObject p, float[] at) {
        return Math.hypot(p.optDouble("x") - at[0], p.optDouble("y") - at[1]);
    }

    /**
     * The point of segment AB nearest to P.
     */
    static float[] foot(float px, float py, float ax, float ay, float bx, float by) {
        float dx = bx - ax;
        float dy = by - ay;
        float len = dx * dx + dy * dy;
        float t = len == 0 ? 0 : Math.max(0, Math.min(1, ((px - ax) * dx + (py - ay) * dy) / len));
        return new float[]{ax + t * dx, ay + t * dy};
    }

    private static int parse(String s, int otherwise) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    private static float parseFloat(String s) {
        try {
            return s == null ? 0 : Float.parseFloat(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toString("UTF-8");
    }

    private static Map<String, String> form(String s) throws UnsupportedEncodingException {
        Map<String, String> map = new HashMap<String, String>();
        if (s == null || s.isEmpty()) {
            return map;
        }
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return map;
    }
}
