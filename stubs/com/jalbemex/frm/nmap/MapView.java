package com.jalbemex.frm.nmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.jalbemex.common.http.RMHttpUrl;
import com.jalbemex.common.http.RMHttpUtil;
import com.jalbemex.common.model.POI;
import com.jalbemex.common.model.RMLocation;
import com.jalbemex.common.utils.RMAsyncTask;
import com.jalbemex.common.utils.RMCallBack;
import com.jalbemex.core.XunluMap;
import com.jalbemex.core.model.Location;
import com.jalbemex.core.utils.Handlerlist;
import com.jalbemex.core.utils.RMathUtils;
import com.jalbemex.frm.nmap.entry.Marker;
import com.jalbemex.frm.nmap.ifs.OnMapLoadCallBack;
import com.jalbemex.frm.nmap.ifs.OnMapModeChangedCallBack;
import com.jalbemex.frm.nmap.ifs.OnMapStatusChangedCallBack;
import com.jalbemex.frm.nmap.ifs.OnMapTouchCallBack;
import com.jalbemex.frm.nmap.ifs.OnPoiSelectedCallBack;
import com.solrotro.core.define.RTMapPointF;
import com.solrotro.core.define.RTMapPolyLine;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * STAND-IN for the vendor's map renderer, a native engine drawing indoor maps it downloads. This
 * view loads a floor's POIs and the building's size from the map package the server gives
 * (through RMHttpUtil, so the "rtmap.server" setting applies) and draws plainly, from above: the
 * POIs as grey dots, markers as their icons, overlay lines (green route, orange guide line, the
 * highlighted part darker) and the location as a blue dot. A tap selects the nearest POI. It
 * hands each fix set with setMyCurrentLocation to its RouteLayer, as the real map does.
 */
public class MapView extends View {

    public final MapEngine mapEngine = new MapEngine();
    String loadedFloor;

    private final List<BaseLayer> layers = new ArrayList<BaseLayer>();
    private final List<POI> pois = new ArrayList<POI>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RouteLayer routeLayer;
    private String currentBuildId;
    private String currentFloor;
    private boolean loadOver;
    private int loads;
    private float buildLength = 100;
    private float buildWidth = 100;
    private float centerX = 50;
    private float centerY = 50;
    private float scaleLevel = 1;
    private float mapAngle;
    private int locationMode;
    private boolean showLocMarker = true;
    private Bitmap locationIcon;
    private Location myLocation;
    private float downX;
    private float downY;
    private OnMapLoadCallBack loadCallBack;
    private OnMapTouchCallBack touchCallBack;
    private OnMapModeChangedCallBack modeCallBack;
    private OnMapStatusChangedCallBack statusCallBack;
    private OnPoiSelectedCallBack poiCallBack;

    /**
     * The lines and markers drawn over the map.
     */
    public class MapEngine {

        private final List<RTMapPolyLine> lines = new ArrayList<RTMapPolyLine>();
        private final List<Marker> markers = new ArrayList<Marker>();
        private RTMapPolyLine styledLine;
        private int styledFrom;
        private int styledTo;

        public void addOverlayLine(RTMapPolyLine line) {
            lines.add(line);
            invalidate();
        }

        public void removeOverlayLine(RTMapPolyLine line) {
            lines.remove(line);
            invalidate();
        }

        /**
         * Draws the points from one index to the other of the line in the style (0 highlighted).
         */
        public void setOverlayLineSegmentStyle(RTMapPolyLine line, int style, int from, int to) {
            styledLine = style == 0 ? line : null;
            styledFrom = from;
            styledTo = to;
            invalidate();
        }

        public List<RTMapPolyLine> getOverlayLines() {
            return new ArrayList<RTMapPolyLine>(lines);
        }

        void addMarker(Marker marker) {
            markers.add(marker);
            invalidate();
        }

        void removeMarker(Marker marker) {
            markers.remove(marker);
            invalidate();
        }

        public List<Marker> getMarkers() {
            return new ArrayList<Marker>(markers);
        }
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    void addLayer(BaseLayer layer) {
        layers.add(layer);
    }

    public RouteLayer getRouterLayer() {
        if (routeLayer == null) {
            routeLayer = new RouteLayer(this);
        }
        return routeLayer;
    }

    /**
     * Loads a floor of a building: begin, progress and the end or an error go to the load
     * callback, and status codes (1 start, 2 end, 902 server unreachable) to Handlerlist. Only the
     * last load asked for is shown.
     */
    public void loadMap(final String buildId, final String floor) {
        final int load = ++loads;
        final boolean buildChanged = !buildId.equals(currentBuildId);
        currentBuildId = buildId;
        currentFloor = floor;
        loadedFloor = floor;
        loadOver = false;
        if (loadCallBack != null) {
            loadCallBack.onMapLoadBegin();
        }
        Handlerlist.getInstance().send(1, null);
        final String[] values = {XunluMap.getInstance().getApiKey(), buildId, floor};
        new RMAsyncTask(new RMCallBack() {
            @Override
            public Object onCallBackStart(Object... args) {
                return RMHttpUtil.connInfo(0, RMHttpUrl.getWEB_URL() + "rtmap_lbs_api/v1/rtmap/map_package",
                        new String[]{"key", "buildid", "floor"}, values);
            }

            @Override
            public void onCallBackFinish(Object result) {
                if (load == loads) {
                    loaded((String) result, buildChanged);
                }
            }
        }).run();
    }

    private void loaded(String json, boolean buildChanged) {
        loadOver = true;
        pois.clear();
        String error = "network error";
        if (json != null && !"net_error".equals(json)) {
            try {
                JSONObject jo = new JSONObject(json);
                JSONObject result = jo.getJSONObject("result");
                error = result.getString("error_msg");
                if (result.getInt("error_code") == 0) {
                    error = null;
                    buildLength = (float) jo.getDouble("length");
                    buildWidth = (float) jo.getDouble("width");
                    if (buildChanged) {
                        centerX = buildLength / 2;
                        centerY = buildWidth / 2;
                    }
                    JSONArray list = jo.getJSONArray("pois");
                    for (int i = 0; i < list.length(); i++) {
                        JSONObject p = list.getJSONObject(i);
                        POI poi = new POI(p.getString("name"), currentBuildId, p.getInt("poiNo"), currentFloor,
                                (float) p.getDouble("x"), (float) p.getDouble("y"));
                        poi.setCategroyId(p.getString("category"));
                        pois.add(poi);
                    }
                }
            } catch (JSONException e) {
                error = e.getMessage();
            }
        } else {
            Handlerlist.getInstance().send(902, null);
        }
        invalidate();
        if (error != null) {
            if (loadCallBack != null) {
                loadCallBack.onMapLoadError(error);
            }
            return;
        }
        if (loadCallBack != null) {
            loadCallBack.onMapLoaded(50);
            loadCallBack.onMapLoaded(100);
        }
        for (BaseLayer layer : new ArrayList<BaseLayer>(layers)) {
            if (buildChanged) {
                layer.onBuildChanged();
            }
            layer.onFloorChanged();
        }
        if (loadCallBack != null) {
            loadCallBack.onMapLoadOver();
        }
        Handlerlist.getInstance().send(2, null);
    }

    public String getCurrentBuildId() {
        return currentBuildId;
    }

    public String getCurrentFloor() {
        return currentFloor;
    }

    public boolean isLoadOver() {
        return loadOver;
    }

    /**
     * Shows the fix, hands it to the route layer and the other layers, and in the navigation
     * location mode (3) keeps it in the centre.
     */
    public void setMyCurrentLocation(RMLocation rmLocation) {
        myLocation = new Location(rmLocation.getBuildID(), rmLocation.getFloor(), rmLocation.getX(),
                Math.abs(rmLocation.getY()));
        if (routeLayer != null) {
            routeLayer.onLocationUpdated(myLocation);
        }
        for (BaseLayer layer : new ArrayList<BaseLayer>(layers)) {
            layer.onLocationChanged(myLocation);
        }
        if (locationMode == 3 && onShownFloor(myLocation.getBuildId(), myLocation.getFloor())) {
            moveToCenter(myLocation);
        }
        invalidate();
    }

    /**
     * 2 shows the location, 3 also keeps it in the centre (navigation).
     */
    public void setLocationMode(int mode) {
        boolean changed = mode != locationMode;
        locationMode = mode;
        if (changed && modeCallBack != null) {
            modeCallBack.onMapModeChanged();
        }
    }

    public void moveToCenter(float x, float y) {
        centerX = x;
        centerY = y;
        invalidate();
    }

    public void moveToCenter(Location location) {
        moveToCenter(location.getX(), location.getY());
    }

    /**
     * POIs of the floor shown named so: containing the name when fuzzy, else equal to it.
     */
    public List<POI> findPoisByName(String name, boolean fuzzy) {
        List<POI> found = new ArrayList<POI>();
        for (POI poi : pois) {
            if (poi.getName() != null && (fuzzy ? poi.getName().contains(name) : poi.getName().equals(name))) {
                found.add(poi);
            }
        }
        return found;
    }

    public List<POI> getAllPOIs() {
        return new ArrayList<POI>(pois);
    }

    /**
     * POIs of the floor shown from minR to maxR metres away from the point.
     */
    public List<POI> findPOIsInScope(int minR, int maxR, Location location) {
        List<POI> found = new ArrayList<POI>();
        for (POI poi : pois) {
            float d = RMathUtils.distance(location.getX(), location.getY(), poi.getX(), poi.getY());
            if (d >= minR && d <= maxR) {
                found.add(poi);
            }
        }
        return found;
    }

    public List<POI> findAroundPOI(float r, Location location) {
        return findPOIsInScope(0, (int) r, location);
    }

    public float getScaleLevel() {
        return scaleLevel;
    }

    public void setScaleLevel(float scaleLevel) {
        this.scaleLevel = scaleLevel;
        statusChanged();
    }

    public float getBuildLength() {
        return buildLength;
    }

    public float getBuildWidth() {
        return buildWidth;
    }

    public float getBuildingMaxX() {
        return buildLength;
    }

    public float getBuildingMaxY() {
        return buildWidth;
    }

    public float getMapAngle() {
        return mapAngle;
    }

    /**
     * Back to north up, flat, the whole building in view.
     */
    public void resetMap() {
        mapAngle = 0;
        scaleLevel = 1;
        moveToCenter(buildLength / 2, buildWidth / 2);
        statusChanged();
    }

    private void statusChanged() {
        if (statusCallBack != null) {
            statusCallBack.onMapStatusChanged(scaleLevel, mapAngle, 0);
        }
        invalidate();
    }

    public void setShowCompass(boolean show) {
    }

    public void setShowScale(boolean show) {
    }

    public void setShowLogo(boolean show) {
    }

    public void setPitchable(boolean pitchable) {
    }

    public void setDiySkin(String skin) {
    }

    public void setOpaque(boolean opaque) {
        setBackgroundColor(opaque ? Color.rgb(245, 245, 240) : Color.TRANSPARENT);
    }

    public void setShowLocMarker(boolean show) {
        showLocMarker = show;
    }

    public void setLocationIcon(Bitmap icon) {
        locationIcon = icon;
    }

    public void setOnMapLoadCallBack(OnMapLoadCallBack callBack) {
        loadCallBack = callBack;
    }

    public void setOnMapTouchCallBack(OnMapTouchCallBack callBack) {
        touchCallBack = callBack;
    }

    public void setOnMapModeChangedCallBack(OnMapModeChangedCallBack callBack) {
        modeCallBack = callBack;
    }

    public void setOnMapStatusChangedCallBack(OnMapStatusChangedCallBack callBack) {
        statusCallBack = callBack;
    }

    public void setOnPoiSelectedCallBack(OnPoiSelectedCallBack callBack) {
        poiCallBack = callBack;
    }

    private boolean onShownFloor(String buildId, String floor) {
        return buildId != null && buildId.equals(currentBuildId) && floor != null && floor.equals(currentFloor);
    }

    /**
     * Pixels a metre.
     */
    private float scale() {
        return (getWidth() > 0 ? getWidth() / buildLength : 1) * scaleLevel;
    }

    /**
     * Where a map point is on the view, in pixels.
     */
    public float[] toScreen(float x, float y) {
        return new float[]{(x - centerX) * scale() + getWidth() / 2f, (y - centerY) * scale() + getHeight() / 2f};
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (touchCallBack != null) {
            touchCallBack.OnMapTouch(event);
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
        } else if (event.getAction() == MotionEvent.ACTION_UP && Math.hypot(event.getX() - downX, event.getY() - downY) < 20) {
            Location at = new Location((event.getX() - getWidth() / 2f) / scale() + centerX,
                    (event.getY() - getHeight() / 2f) / scale() + centerY);
            POI nearest = null;
            float best = 30 * getResources().getDisplayMetrics().density;
            for (POI poi : pois) {
                float[] p = toScreen(poi.getX(), poi.getY());
                float d = (float) Math.hypot(p[0] - event.getX(), p[1] - event.getY());
                if (d < best) {
                    best = d;
                    nearest = poi;
                }
            }
            if (poiCallBack != null) {
                poiCallBack.onPoiSelected(nearest, at);
            }
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float density = getResources().getDisplayMetrics().density;
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(11 * density);
        for (POI poi : pois) {
            float[] p = toScreen(poi.getX(), poi.getY());
            paint.setColor(Color.GRAY);
            canvas.drawCircle(p[0], p[1], 4 * density, paint);
            paint.setColor(Color.DKGRAY);
            canvas.drawText(poi.getName(), p[0] + 6 * density, p[1] + 4 * density, paint);
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        for (RTMapPolyLine line : mapEngine.lines) {
            paint.setStrokeWidth(line.width);
            for (int i = 0; i + 1 < line.points.length; i++) {
                boolean styled = line == mapEngine.styledLine && i >= mapEngine.styledFrom && i < mapEngine.styledTo;
                paint.setColor(styled ? Color.rgb(0, 100, 0) : line.style == 2 ? Color.rgb(255, 140, 0) : Color.rgb(23, 174, 28));
                RTMapPointF a = line.points[i];
                RTMapPointF b = line.points[i + 1];
                float[] pa = toScreen(a.x, a.y);
                float[] pb = toScreen(b.x, b.y);
                canvas.drawLine(pa[0], pa[1], pb[0], pb[1], paint);
            }
        }
        paint.setStyle(Paint.Style.FILL);
        for (Marker marker : mapEngine.markers) {
            POI poi = marker.getPoi();
            if (marker.getIcon() != null && onShownFloor(poi.getBuildId(), poi.getFloor())) {
                float[] p = toScreen(poi.getX(), poi.getY());
                canvas.drawBitmap(marker.getIcon(), p[0] - marker.getIcon().getWidth() / 2f,
                        p[1] - marker.getIcon().getHeight(), paint);
            }
        }
        if (showLocMarker && myLocation != null && onShownFloor(myLocation.getBuildId(), myLocation.getFloor())) {
            float[] p = toScreen(myLocation.getX(), myLocation.getY());
            if (locationIcon != null) {
                canvas.drawBitmap(locationIcon, p[0] - locationIcon.getWidth() / 2f, p[1] - locationIcon.getHeight() / 2f, paint);
            } else {
                paint.setColor(Color.rgb(30, 110, 240));
                canvas.drawCircle(p[0], p[1], 7 * density, paint);
            }
        }
    }
}
