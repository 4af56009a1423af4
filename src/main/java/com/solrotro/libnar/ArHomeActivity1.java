/*
 * Runs an indoor AR navigation screen that layers a camera preview, an AR overlay, an indoor map
 * and compass views, fed by the accelerometer, the magnetometer and a location service. Once
 * permissions are granted, init reads the building, floor, start and end POIs and optional tour
 * stops from the launching intent, then sets up the map, the AR layer and the building info before
 * loading the map. Each accepted location fix moves the map marker and the AR layer. It also plans
 * the default route to the end POI once, refreshes the remaining distance and time while
 * navigating, or in tour mode routes to the current stop. Sensor readings set a target heading,
 * and a handler loop running every 50 ms eases the compass and AR views toward it. Leaving through
 * exit hands the building, floor and route ends back to the caller.
 */
package com.solrotro.libnar;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.anthonycr.grant.PermissionsManager;
import com.anthonycr.grant.PermissionsResultAction;
import com.jalbemex.common.model.BuildingInfo;
import com.jalbemex.common.model.Floor;
import com.jalbemex.common.model.POI;
import com.jalbemex.common.model.RMLocation;
import com.jalbemex.common.utils.RMAsyncTask;
import com.jalbemex.common.utils.RMCallBack;
import com.jalbemex.common.utils.RMConfig;
import com.jalbemex.core.XunluMap;
import com.jalbemex.core.model.Location;
import com.jalbemex.core.model.NavigatePoint;
import com.jalbemex.core.model.RMBuildDetail;
import com.jalbemex.core.model.RMPOIs;
import com.jalbemex.core.utils.RMathUtils;
import com.jalbemex.core.utils.Utils;
import com.jalbemex.frm.nmap.MapView;
import com.jalbemex.frm.nmap.RouteLayer;
import com.jalbemex.frm.nmap.entry.RouteNode;
import com.jalbemex.frm.nmap.ifs.OnMapLoadCallBack;
import com.jalbemex.frm.nmap.ifs.OnMapStatusChangedCallBack;
import com.jalbemex.frm.nmap.ifs.OnNavigateChangeCallBack;
import com.jalbemex.frm.nmap.utils.AngleFilter;
import com.jalbemex.location.LocationApp;
import com.jalbemex.location.utils.RMLocationListener;
import com.jalbemex.net.RMBuildDetailUtil;
import com.jalbemex.net.RMRecmdPoiUtil;
import com.jalbemex.net.ifs.OnSearchPoiListener;
import com.solrotro.libnar.api.OnSearchStoreListener;
import com.solrotro.libnar.api.RMCouponStoreUtil;
import com.solrotro.libnar.api.RMStores;
import com.solrotro.libnar.entity.LogoPOI;
import com.solrotro.libnar.entity.StoreBean;
import com.solrotro.libnar.entity.TourPOI;
import com.solrotro.libnar.widget.ArLayout;
import com.solrotro.libnar.widget.CameraCompatPreview;
import com.solrotro.libnar.widget.RtmActionView1;
import com.solrotro.libnar.widget.RtmRotateView;
import com.solrotro.libnar.widget.festival.ChildrenDay;
import com.solrotro.libnar.widget.festival.ChristamsDay;
import com.solrotro.libnar.widget.festival.MidAutumn;
import com.solrotro.libnar.widget.festival.NationalDay;
import com.solrotro.libnar.widget.festival.NewYear;
import com.solrotro.libnar.widget.festival.ValentineDay;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Implements RMLocationListener so LocationApp delivers fixes to onReceiveLocation between the
 * registration in onStart and the removal in onStop.
 */
public class ArHomeActivity1 extends AppCompatActivity implements RMLocationListener {

    /**
     * POIs of the loaded floor whose matched store has a cultural URL and no coupon; filled in
     * getCouponStoreAndCulture.
     */
    private ArrayList<POI> cultureList;
    /**
     * POIs of the loaded floor whose matched store has a coupon; filled in
     * getCouponStoreAndCulture and passed to the AR layer.
     */
    private ArrayList<POI> couponList;

    /**
     * Makes onReceiveLocation plan the route to `to` only on the first usable fix; onCreate and
     * onNewIntent reset it so a new destination is routed again.
     */
    private boolean isStartedDefNavi;

    /**
     * Building to show; replaced by the intent's "buildId" extra and by the building of a fix that
     * lands on another floor.
     */
    private String defBuildId = "860100010040500017";//tmpBuildId
    /**
     * Starts as the intent's "floor" extra and is overwritten with the map's own floor when a load
     * finishes.
     */
    private String currentFloor;

    /**
     * Route start, rebuilt in planPath from the latest fix; cleared by clearPath and by a failed
     * navigation, and returned as a clone by exit.
     */
    private POI from;
    /**
     * Route destination, taken from the intent, from a tapped AR POI or from the current tour
     * stop.
     */
    private POI to;

    /**
     * Display name of a floor, looked up in floorList; when no entry matches it keeps its previous
     * value.
     */
    private String floorAlias;

    /**
     * Time of the last nearby-POI search that found results; onReceiveLocation runs a new search
     * only 10 s after it.
     */
    private long findTime;

    /**
     * True while no successful fix has arrived since the last failure; the first success hides the
     * loading overlay and clears it.
     */
    private boolean locing = true;
    // 默认为箭头
    private boolean arrowTransfer = true;

    /**
     * Placeholder value; init replaces it with Utils.getMac.
     */
    private String userId = System.currentTimeMillis() + "";

    private String appKey;
    /**
     * Floors with their aliases from the intent's "floorAlias" extra; when it is empty, raw floor
     * names are shown instead.
     */
    private List<Floor> floorList = new ArrayList<>();
    /**
     * Stores from the coupon/store service, matched to map POIs by POI number.
     */
    private ArrayList<StoreBean> storeList = new ArrayList<>();
    /**
     * Every POI of the floor that finished loading, set in onMapLoadOver and used to match stores.
     */
    private List<POI> poiList = new ArrayList<>();
    /**
     * Set when the intent carries an "end" POI.
     */
    private boolean isLoadShop = false;

    /**
     * 导览模式处理
     */
    private static List<TourPOI> tourPoints = new ArrayList<>();
    /**
     * Set when the intent supplies a non-empty tour list; arrival then advances to the next stop
     * instead of clearing the route.
     */
    private boolean isToursMode;

    /**
     * One of the F_INDEX_* values from the intent's "festival" extra; it selects the decoration
     * added by updateFestival.
     */
    private int festival;
    /**
     * Index into tourPoints of the stop being routed to; reset to 0 when a new tour list arrives.
     */
    private int currTourPOIIndex;

    /**
     * Kept so clearPath can restore the building name as the title.
     */
    private BuildingInfo buildInfo;

    /**
     * Holds at most one festival decoration view.
     */
    private RelativeLayout layFestival;

    /**
     * Festival indexes as read from the intent; 0 and any value not listed here add no decoration.
     */
    private static final int F_INDEX_NONE = 0;
    private static final int F_INDEX_NEWYEAR = 1;
    private static final int F_INDEX_VALENTINE = 2;
    private static final int F_INDEX_CHILDREN = 3;
    private static final int F_INDEX_MOON = 4;
    private static final int F_INDEX_NATIONAL = 5;
    private static final int F_INDEX_CHRISTMAS = 6;

    /**
     * Loading overlay, reused for map loading, route planning, rerouting and waiting for a fix.
     */
    private View vloadingLay;
    private TextView vloading;
    private TextView viewTime;

    /**
     * Top-right button, shown only while a route is active.
     */
    private ImageView vtrbtn;

    /**
     * Label that shows the current floor or its alias.
     */
    private TextView vtltex;
    private TextView vtitle;

    /**
     * Indoor map; its callbacks drive most of the screen's state.
     */
    private MapView vMapView;

    /**
     * Last accepted fix; planPath reads it, so it must be set before any route is planned.
     */
    private RMLocation rmLocation;
    private ArLayout arLayout;
    private Sensor mAccelerometer;
    private Sensor mMagnetic;

    private RMCouponStoreUtil rmCouponStoreUtil;
    private RMRecmdPoiUtil rmRecmdPoiUtil;
    /**
     * Overlay view whose empty click listener makes it consume taps.
     */
    private View vMapOver;

    /**
     * Rotated by mMapYaw.
     */
    private RtmRotateView vFooter;
    /**
     * Rotated by the smoothed heading mDirection.
     */
    private RtmRotateView vCompass;

    /**
     * Visible only during navigation; the compass and footer views are rotated only while it is
     * visible.
     */
    private View compassLay;

    private SensorManager mSensorManager;

    private RouteLayer mRouteLayer;
    /**
     * Container that receives the camera preview as its bottom child.
     */
    private RelativeLayout cameraPreviewLay;
    private CameraCompatPreview cpreview;
    private Context mContext;

    /**
     * Frame animation taken from the footer view's drawable; it runs while navigating.
     */
    private AnimationDrawable sinanAnim;

    /**
     * Set false when planPath runs and true when clearPath runs.
     */
    boolean isClose = true;
    private RelativeLayout tourEndLay;
    private TextView vIknow;
    private ImageView vbkbtn;

    /**
     * The window flags are set before super.onCreate and setContentView, and the sensor loop
     * starts here, but init (views, map, location) runs only from the permission callbacks.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.a_ar_home_lay1);
        // Lets the first fix plan the route to the intent's end POI.
        isStartedDefNavi = false;
        // Starts the 50 ms compass loop before any view is bound; the loop checks each view for
        // null, so it runs harmlessly until init has finished.
        initSensor();
        // init runs only from these callbacks, so without the required permissions none of the
        // views, the map or the location service get set up.
        PermissionsManager.getInstance().requestPermissionsIfNecessaryForResult(ArHomeActivity1.this, new String[]{Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA}, new PermissionsResultAction() {
            @Override
            public void onGranted() {
                // Runs init only when all five permissions are held.
                if (PermissionsManager.hasAllPermissions(mContext, new String[]{Manifest.permission.READ_PHONE_STATE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA})) {
                    init();
                }
            }

            @Override
            public void onDenied(String permission) {
                // This check leaves out CAMERA, so init still runs when only the camera permission
                // was refused.
                if (PermissionsManager.hasAllPermissions(ArHomeActivity1.this, new String[]{Manifest.permission.READ_PHONE_STATE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION})) {
                    init();
                }
            }
        });
        //开启蓝牙
        if (!Utils.isBluetoothEnable()) {
            showBluetoothDialog();
        }
    }

    /**
     * A new intent resets the one-time default route and reloads the extras (destination, tour,
     * aliases); the map is not reloaded here.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        isStartedDefNavi = false;
        getRemoteData(intent);
    }

    /**
     * Forwards the result so PermissionsManager can call onGranted or onDenied.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        PermissionsManager.getInstance().notifyPermissionsChange(permissions, grantResults);
    }

    /**
     * Removing the pending runnable ends the self-reposting compass loop; without it the loop
     * would keep touching views after the activity is gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        mSensorHandler.removeCallbacks(mCompassViewUpdater);
    }

    //-----传感器处理
    /**
     * 罗盘旋转角度
     */
    private float mDirection;
    /**
     * 目标旋转角度
     */
    private float mTargetDirection;
    /**
     * 地图偏转角度
     */
    private float mMapYaw;
    /**
     * normalize 0-360
     */
    private float normalizeDegree(float degree) {
        return (degree + 720) % 360;
    }

    /**
     * Low-pass filters both sensors, turns them into an azimuth and stores the negated heading in
     * degrees as mTargetDirection; the compass loop reads it from there.
     */
    private final SensorEventListener mOrientationSensorEventListener = new SensorEventListener() {
        // The filtered vectors persist across events and start at zero, so the first readings are
        // damped toward zero.
        float[] accelVals = new float[3];
        float[] magVals = new float[3];

        float[] oriVals = new float[3];

        // getRotationMatrix accepts a 9- or 16-element array; getOrientation reads either form.
        float[] rotationMatrix = new float[16];

        // Smooths successive azimuth values through add and average before they become the target
        // heading.
        AngleFilter filter = new AngleFilter();

        // Weight of the old value: new = 0.97 * old + 0.03 * sample, so from zero a steady reading
        // of 10 moves to 0.3 after one event.
        float alpha = 0.97f;

        @Override
        public void onSensorChanged(SensorEvent event) {
            switch (event.sensor.getType()) {
                case Sensor.TYPE_ACCELEROMETER:
                    accelVals[0] = alpha * accelVals[0] + (1.0f - alpha) * event.values[0];
                    accelVals[1] = alpha * accelVals[1] + (1.0f - alpha) * event.values[1];
                    accelVals[2] = alpha * accelVals[2] + (1.0f - alpha) * event.values[2];
                    break;
                case Sensor.TYPE_MAGNETIC_FIELD:
                    magVals[0] = alpha * magVals[0] + (1.0f - alpha) * event.values[0];
                    magVals[1] = alpha * magVals[1] + (1.0f - alpha) * event.values[1];
                    magVals[2] = alpha * magVals[2] + (1.0f - alpha) * event.values[2];
                    break;
            }
            // getRotationMatrix returns false when the vectors cannot give an orientation, for
            // example while the arrays are still all zero, and the target heading then stays
            // unchanged.
            if (SensorManager.getRotationMatrix(rotationMatrix, null, accelVals, magVals)) {
                // 空间变换
                SensorManager.getOrientation(rotationMatrix, oriVals);

                filter.add(oriVals[0]);

                // Converts to degrees, negates and normalises: an azimuth of -π/2 gives -90°, then
                // 90 after the sign flip, and 90 after normalising.
                mTargetDirection = normalizeDegree((float) Math.toDegrees(filter.average()) * -1.0f);
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };
    /**
     * The default AccelerateInterpolator returns t², so input 0.4 yields 0.16.
     */
    AccelerateInterpolator mInterpolator = new AccelerateInterpolator();

    /**
     * Created with the activity on the main thread, so the compass runnable updates views on the
     * UI thread.
     */
    private final Handler mSensorHandler = new Handler();

    /**
     * Moves mDirection a fraction of the way toward mTargetDirection each tick, then pushes the
     * heading to the AR layer and compass and the map yaw to the footer.
     */
    private Runnable mCompassViewUpdater = new Runnable() {
        @Override
        public void run() {
            if (mDirection != mTargetDirection) {

                // calculate the short routine
                float to = mTargetDirection;
                // Takes the shorter way round: with mDirection 10 and target 350, 350 - 10 = 340 >
                // 180, so `to` becomes -10 and the gap is -20 rather than 340.
                if (to - mDirection > 180) {
                    to -= 360;
                } else if (to - mDirection < -180) {
                    to += 360;
                }

                // only rotate when the difference exceeds one degree
                float distance = to - mDirection;
                // Gaps of one degree or less are ignored; after the clamp to ±1 the interpolator
                // input is always 0.4, so each tick covers 16% of the gap, for example 10 + (-20 *
                // 0.16) = 6.8.
                if (Math.abs(distance) > 1) {
                    distance = distance > 0 ? 1.0f : -1.0f;
                    mDirection = normalizeDegree(mDirection
                            + ((to - mDirection) * mInterpolator.getInterpolation(Math
                            .abs(distance) > 1 ? 0.5f : 0.4f)));
                    if (arLayout != null)
                        arLayout.updateSeneorDegree(mDirection * -1.0f);
                    if (compassLay != null && compassLay.getVisibility() == View.VISIBLE && vCompass != null)
                        vCompass.updateDirection(mDirection);
                    // The footer follows the map yaw reported by the AR layer, not the sensor
                    // heading.
                    if (compassLay != null && compassLay.getVisibility() == View.VISIBLE && vFooter != null)
                        vFooter.updateDirection(mMapYaw);
                }
            }
            // Re-posts itself unconditionally, so the loop keeps running even when the heading has
            // not changed, until onDestroy removes it.
            mSensorHandler.postDelayed(mCompassViewUpdater, 50);
        }
    };
    //-----

    private void updateFestival(int festival) {
        if (layFestival != null) {
            if (layFestival.getChildCount() > 0)
                layFestival.removeAllViews();
            switch (festival) {
                case F_INDEX_NEWYEAR:
                    layFestival.addView(new NewYear(this));
                    break;
                case F_INDEX_VALENTINE:
                    layFestival.addView(new ValentineDay(this));
                    break;
                case F_INDEX_CHILDREN:
                    layFestival.addView(new ChildrenDay(this));
                    break;
                case F_INDEX_MOON:
                    layFestival.addView(new MidAutumn(this));
                    break;
                case F_INDEX_NATIONAL:
                    layFestival.addView(new NationalDay(this));
                    break;
                case F_INDEX_CHRISTMAS:
                    layFestival.addView(new ChristamsDay(this));
                    break;
            }
        }
    }

    /**
     * Finishes with RESULT_CANCELED unless both "buildId" and "floor" are present; festival, tour,
     * start, end and floor aliases are read only when both are there.
     */
    private void getRemoteData(Intent intent) {
        if (intent.hasExtra("buildId")) {
            defBuildId = intent.getStringExtra("buildId");
            if (intent.hasExtra("floor")) {
                currentFloor = intent.getStringExtra("floor");
                festival = intent.getIntExtra("festival", 0);
                // A new tour replaces the shared static list only when it is non-empty, and it
                // restarts at the first stop.
                if (intent.hasExtra("tourPois")){
                    List<TourPOI> list = intent.getParcelableArrayListExtra("tourPois");
                    if (list != null && list.size() >0){
                        tourPoints.clear();
                        tourPoints.addAll(list);
                        currTourPOIIndex = 0;
                        isToursMode = true;
                    }
                }

                if (intent.hasExtra("start"))
                    from = (POI) intent.getSerializableExtra("start");
                // An end POI makes the first usable fix plan a route to it.
                if (intent.hasExtra("end")) {
                    to = (POI) intent.getSerializableExtra("end");
                    isLoadShop = true;
                }
                if (intent.hasExtra("floorAlias"))
                    floorList = (List<Floor>) intent.getSerializableExtra("floorAlias");
            } else {
                setResult(RESULT_CANCELED);
                finish();
            }
        } else {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    /**
     * Order matters: the intent is read first so the building, floor and festival are known,
     * initMap registers the callbacks before loadMap starts the load, and the views are bound
     * before any callback can reach them.
     */
    private void init() {
        getRemoteData(getIntent());
        userId = Utils.getMac(this);
        appKey = RMConfig.getMetaData(mContext, "RTMAP_KEY");
        rmRecmdPoiUtil = new RMRecmdPoiUtil(appKey);
        rmCouponStoreUtil = new RMCouponStoreUtil(appKey);
        // Starts the location service here; listener registration happens in onStart and onStop.
        LocationApp.getInstance().init(mContext);
        LocationApp.getInstance().start();
        LocationApp.getInstance().setPersistentMotionDisable();
        cameraPreviewLay = (RelativeLayout) findViewById(R.id.lay_cpreview);
        //拍照界面顺序
        RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        cpreview = new CameraCompatPreview(mContext);
        // Index 0 places the preview under the layout's other children.
        cameraPreviewLay.addView(cpreview, 0, rl);

        arLayout = (ArLayout) findViewById(R.id.lay_ar);
        vloadingLay = findViewById(R.id.lay_loading);
        vloading = (TextView) findViewById(R.id.v_loading);
        vtltex = (TextView) findViewById(R.id.v_tltex);
        viewTime = (TextView) findViewById(R.id.v_time);
        vbkbtn = (ImageView) findViewById(R.id.v_back);
        vtitle = (TextView) findViewById(R.id.v_title);
        vtrbtn = (ImageView) findViewById(R.id.v_trbtn);
        // Clears the active route, and in tour mode also leaves the screen through exit.
        vtrbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearPath();
                if(isToursMode){
                    exit();
                    return;
                }
            }
        });

        // exit already calls finish, so the second finish call has no further effect.
        vbkbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exit();
                finish();
            }
        });

        compassLay = findViewById(R.id.lay_comps);
        vFooter = (RtmRotateView) findViewById(R.id.v_footer);
        vCompass = (RtmRotateView) findViewById(R.id.v_compass);
        vMapView = (MapView) findViewById(R.id.v_map);
        vMapOver = findViewById(R.id.v_map_over);
        tourEndLay = (RelativeLayout) findViewById(R.id.lay_tourend);
        tourEndLay.setEnabled(false);
        vIknow = (TextView) findViewById(R.id.v_iknow);
        vIknow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tourEndLay != null)
                    tourEndLay.setVisibility(View.GONE);
            }
        });
        layFestival = (RelativeLayout) findViewById(R.id.lay_festival);
        // The empty listener makes this overlay consume taps.
        vMapOver.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        // Requires the footer's drawable to be an AnimationDrawable, or the cast throws.
        sinanAnim = (AnimationDrawable) vFooter.getDrawable();
        mMapYaw = 0f;
        mDirection = 0f;
        mTargetDirection = 0f;

        // Uses the festival index that getRemoteData has just read.
        updateFestival(festival);

        initMap();
        initArLay();
        loadBuildingInfo();
        // Loads the requested floor; progress and completion arrive through the callbacks set in
        // initMap.
        vMapView.loadMap(defBuildId, currentFloor);
    }

    /**
     * Puts clones of from and to into the result before clearPath nulls them; a clone failure is
     * only printed, so the result is still sent, possibly without start or end.
     */
    private void exit(){
        Intent intent = new Intent();

        intent.putExtra("buildId", defBuildId);
        intent.putExtra("floor", currentFloor);
        try {
            if (from != null)
                intent.putExtra("start", from.clone());
            if (to != null)
                intent.putExtra("end", to.clone());
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (mRouteLayer != null && mRouteLayer.hasData()) {
            clearPath();
        }
        setResult(RESULT_OK, intent);
        finish();
    }
    /**
     * Advances to the next tour stop; touring then plans the route to it.
     */
    private void tourPlusPlus() {
        currTourPOIIndex++;
    }

    /**
     * Throws if the index is outside the list, so callers check isTourEnd or the list size first.
     */
    private TourPOI getCurrentTourPoi() {
        return tourPoints.get(currTourPOIIndex);
    }

    /**
     * True at the last stop or beyond: with 3 stops, index 2 gives 2 >= 2; an empty list gives
     * index >= -1, which is also true.
     */
    private boolean isTourEnd(){
        return currTourPOIIndex >= tourPoints.size() -1;
    }

    /**
     * Sets `to` and plans the route when the index is inside the list; once the list has been
     * emptied it does nothing.
     */
    private void touring(){
        if (tourPoints.size() > currTourPOIIndex){
            TourPOI poi = tourPoints.get(currTourPOIIndex);
            to = poi;
            planPath(poi);
        }
    }

    /**
     * The current tour stop is reached: the last stop shows the end panel and empties the tour;
     * otherwise the index advances and the route to the next stop is planned.
     */
    private void tourStopReached() {
        // The name in the tip is read before tourPlusPlus, so it names the stop just reached.
        if (isTourEnd()){
            if (tourEndLay != null)
                tourEndLay.setVisibility(View.VISIBLE);
            // Emptying the list turns later touring calls, made on each fix while no route is
            // active, into no-ops.
            tourPoints.clear();
        }else{
            TipsToast.showTips(mContext, R.drawable.rtm_ar_ic_tips_warning, "到达『"+getCurrentTourPoi().getName()+"』附近");
            tourPlusPlus();
            touring();
        }
    }

    /**
     * Fetches the building details asynchronously; the name becomes the title only when no route
     * is active, because a route sets its own "navigate to" title.
     */
    private void loadBuildingInfo() {
        RMBuildDetailUtil.requestBuildDetail(defBuildId, new RMBuildDetailUtil.OnGetBuildDetailListener() {
            @Override
            public void onFinished(RMBuildDetail rmBuildDetail) {
                // An error code of 0 means the request succeeded; any other code leaves the title
                // and buildInfo unchanged.
                if (rmBuildDetail.getError_code() == 0) {
                    BuildingInfo build = rmBuildDetail.getBuild();
                    if (build == null)
                        return;
                    buildInfo = build;
                    if (mRouteLayer != null && mRouteLayer.hasData())//目前是导航界面就不需显示
                        return;
                    if (vtitle != null)
                        vtitle.setText(build.getBuildName());
                }
            }
        });
    }

    /**
     * Static list shared by every instance and filled once when the class loads.
     */
    private static List<LogoPOI> defArit = new ArrayList<>();

    // the default logo stores, put in the shared list once
    static {
        // Each entry combines a building ID and floor name with a number, a store name, two float
        // values and a logo drawable.
        defArit.add(new LogoPOI("862200050030300012","B1",69,"DogWay狗道",335.496f,280.7035f,R.drawable.suzhou_logo_goudao ));
        defArit.add(new LogoPOI("862200050030300012","F1",42,"STARBUCKS",485.0545f,286.96f,R.drawable.suzhou_logo_starbucks ));
        defArit.add(new LogoPOI("862200050030300012","F1",94,"Blue Frog",256.5565f,257.226f,R.drawable.suzhou_logo_lanwa ));

        defArit.add(new LogoPOI("862200050030300012","F2",109,"Ashley",451.7295f,224.43f,R.drawable.suzhou_logo_ashley ));
        defArit.add(new LogoPOI("862200050030300012","F2",10,"古洋食坊",265.1905f,125.395004f,R.drawable.suzhou_logo_guyang ));

        defArit.add(new LogoPOI("862200050030300012","F3",72,"星聚会",480.4885f,228.3405f,R.drawable.suzhou_logo_xingjuhui));

        defArit.add(new LogoPOI("862200050030300012","F4",74,"小龙坎",457.194f,230.222f,R.drawable.suzhou_logo_xiaolongkan ));


        defArit.add(new LogoPOI("862200050030300012","F5",4,"三丁目的回忆",448.122f,257.3085f,R.drawable.suzhou_logo_sandingmu ));

        defArit.add(new LogoPOI("862200050030300012","F6",99,"CGV影城",555.871f,239.437f,R.drawable.suzhou_logo_cgv ));
        defArit.add(new LogoPOI("862200050030300012","F6",3,"Food Member",238.1905f,182.919f,R.drawable.suzhou_logo_foodmember ));
        defArit.add(new LogoPOI("860100010020300001","F2",126,"ZARA",70.894f,117.6785f,R.drawable.suzhou_logo_zara ));
        defArit.add(new LogoPOI("860100010020300001","F2",112,"I.T",172.8405f,45.4915f,R.drawable.suzhou_logo_idott ));

        defArit.add(new LogoPOI("860100010020300001","F3",95,"ZARA",70.4415f,122.838f,R.drawable.suzhou_logo_zara ));
    }

    /**
     * Wires the AR layer: default logo stores, a handler for taps on action buttons, two action
     * views and a callback that feeds the map yaw.
     */
    private void initArLay() {
        arLayout.setDefaultStores(defArit);
        arLayout.setOnActionClickCallBack(new ArLayout.OnActionClickCallBack() {
            @Override
            public void onActionClick(POI p, String action) {
                // A navigation tap needs a fix because planPath reads rmLocation.
                if (action.equals("navi")) {
                    if (rmLocation == null) {
                        Toast.makeText(mContext, "未能定位成功", Toast.LENGTH_SHORT).show();
                        TipsToast.showTips(mContext, R.drawable.rtm_ar_ic_tips_error, "未能定位成功");
                        return;
                    }
                    if (p != null) {
                        planPath(p);
                        to = p;
                    }
                    return;
                } else {
                    // Store data is fetched only for this building (see getRecmdStore), so only
                    // here can a URL be attached.
                    if (defBuildId.equals("861400010010300025")) {
                        if (storeList != null && storeList.size() > 0) {
                            for (StoreBean store : storeList) {
                                // On the first matching store, its cultural URL is preferred over
                                // its shop detail URL, and the method returns once the activity
                                // starts.
                                if (store.getPoiNo() == p.getPoiNO())
                                    try {
                                        Intent intent = new Intent("com.solrotro.AR_SHOP_ACTION_" + appKey);
                                        intent.putExtra("action", action);
                                        intent.putExtra("poi", p.toString());
                                        if (!TextUtils.isEmpty(store.getCulturalUrl())) {
                                            intent.putExtra("url", store.getCulturalUrl());
                                        } else {
                                            intent.putExtra("url", store.getShopdetailUrl());
                                        }
                                        startActivity(intent);
                                        return;
                                    } catch (ActivityNotFoundException e) {
                                        e.printStackTrace();
                                    }
                            }
                        }
                        // When no store matches, the same shop action is sent without a URL.
                        Intent intent = new Intent("com.solrotro.AR_SHOP_ACTION_" + appKey);
                        intent.putExtra("action", action);
                        intent.putExtra("poi", p.toString());
                        startActivity(intent);
                    } else {
                        try {
                            // Other buildings use a different action prefix; a missing handler is
                            // only printed.
                            Intent intent = new Intent("com.solrotro.AR_ACTION_" + appKey);
                            intent.putExtra("action", action);
                            intent.putExtra("poi", p.toString());
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                }

            }
        });

        // Two action views, given the strings "navi" and "detl".
        RtmActionView1 nave = new RtmActionView1(this, "navi");
        nave.setImageResource(R.drawable.rtm_ar_ic_action_nav);
        arLayout.addActionView(nave);
        RtmActionView1 detl = new RtmActionView1(this, "detl");
        detl.setImageResource(R.drawable.rtm_ar_ic_action_shop);
        arLayout.addActionView(detl);
        // The angle reported by the AR layer becomes mMapYaw, which the compass loop applies to
        // the footer.
        arLayout.setOnTermAngleChangedCallBack(new ArLayout.OnTermAngleChangedCallBack() {
            @Override
            public void onTermAngleChanged(float angleChanged) {
                mMapYaw = angleChanged;
            }
        });

    }


    /**
     * Configures the map look, the route layer and the load and navigation callbacks; it must run
     * before loadMap so the load callbacks are in place.
     */
    private void initMap() {
        XunluMap.getInstance().init(mContext);
        vMapView.setShowLogo(false);
        vMapView.setShowScale(false);
        vMapView.setShowCompass(false);
        //加载地图界面顺序
        vMapView.setShowLocMarker(false);
        // 8.6 is also the minimum scale restored after each load.
        vMapView.setScaleLevel(8.6f);
        vMapView.setDiySkin("legend_solidcolorMode.json");
        vMapView.setLocationMode(3);
        vMapView.setOpaque(false);
        mRouteLayer = vMapView.getRouterLayer();
        mRouteLayer.setLineWidth(10);
        // Assigns a static field, so it applies to RouteLayer everywhere in the process, not just
        // to this map.
        RouteLayer.DISTANCE_END = 12;
        vMapView.setOnMapStatusChangedCallBack(new OnMapStatusChangedCallBack() {
            float mroll;

            @Override
            public void onMapStatusChanged(float scale, final float roll, float pitch) {
                if (Math.abs(roll - mroll) > 5) {
                    mroll = roll;
                }
            }
        });

        vMapView.setOnMapLoadCallBack(new OnMapLoadCallBack() {
            @Override
            public void onMapLoadBegin() {
                if (vloadingLay != null)
                    vloadingLay.setVisibility(View.VISIBLE);
                if (vloading != null)
                    vloading.setText("Loading... 0%");
            }

            @Override
            public void onMapLoaded(float progress) {
                // vloading is bound in init before loadMap, so it is set by the time progress
                // arrives.
                vloading.setText("Loading... " + Math.round(progress) + "%");
            }

            @Override
            public void onMapLoadOver() {
                if (vMapView.getScaleLevel() < 8.6f)
                    vMapView.setScaleLevel(8.6f);
                // The floor actually loaded replaces the requested one.
                currentFloor = vMapView.getCurrentFloor();
                if (vloadingLay != null)
                    vloadingLay.setVisibility(View.GONE);
                if (vtltex != null) {
                    // With aliases available, the last matching entry sets floorAlias; otherwise
                    // the raw floor name is shown.
                    if (floorList.size() > 0) {
                        for (int k = 0; k < floorList.size(); k++) {
                            if (floorList.get(k).getFloor().equals(currentFloor))
                                floorAlias = floorList.get(k).getFloorAlias();
                        }
                        vtltex.setText(floorAlias);
                    } else {
                        vtltex.setText(vMapView.getCurrentFloor());
                    }
                }
                // The POI list must be set before getRecmdStore, because the store lookup chained
                // after it matches stores against these POIs.
                poiList = vMapView.getAllPOIs();
                getRecmdStore();
                // Tells the AR layer which building, floor and map angle to place POIs against.
                arLayout.setBuildId(vMapView.getCurrentBuildId());
                arLayout.setFloor(vMapView.getCurrentFloor());
                arLayout.setMapAngle(vMapView.getMapAngle());
            }

            @Override
            public void onMapLoadError(String msg) {
                if (vloadingLay != null)
                    vloadingLay.setVisibility(View.GONE);
            }
        });

        mRouteLayer.setOnNavigateChangeCallBack(new OnNavigateChangeCallBack() {
            @Override
            public void onNavigationBegin() {
                if (vloadingLay != null) {
                    vloadingLay.setVisibility(View.VISIBLE);
                }
                if (vloading != null)
                    vloading.setText("规划路径...");
            }
            @Override
            public void onNavigationFailed(String msg) {
                if (vloadingLay != null) {
                    vloadingLay.setVisibility(View.GONE);
                }
                // Clears the route ends so a later exit returns none.
                from = null;
                to = null;
                TipsToast.showTips(mContext, R.drawable.rtm_ar_ic_tips_error, "路径规划失败");
            }

            @Override
            public void onNavigationStarted(float distance, List<NavigatePoint> points, boolean isReroute) {
                Log.i("TAG===", "onNavigationStarted()");
                if (vloadingLay != null) {
                    vloadingLay.setVisibility(View.GONE);
                }
                if (vtrbtn != null) {
                    vtrbtn.setVisibility(View.VISIBLE);
                }
                if (vtitle != null && to != null) {
                    // Same alias lookup as for the floor label, but for the destination's floor.
                    if (floorList.size() > 0) {
                        for (int k = 0; k < floorList.size(); k++) {
                            if (floorList.get(k).getFloor().equals(to.getFloor()))
                            floorAlias = floorList.get(k).getFloorAlias();
                        }
                        vtitle.setText("导航到" + floorAlias + "层" + to.getName());
                    } else {
                        vtitle.setText("导航到" + to.getFloor() + "层" + to.getName());
                    }
                }

                // Shows the remaining distance and time, turns on the compass animation and
                // switches the AR layer to navigation.
                updateTime(distance);
                setSinanVisibility(true);
                arLayout.enterNavi();
            }

            @Override
            public void onRouteBookChanged(List<RouteNode> routelist, RouteNode currentRNode) {
                // With arrowTransfer false, when the current node is under 5 away and its action
                // is below 4, the next node is shown instead, if there is one. By default the
                // first node on this floor with action above 3 is shown, and when none exists the
                // AR layer keeps its previous node.
                if (!arrowTransfer) {
                    if (currentRNode.getDistance() < 5f && currentRNode.getAction() < 4) {
                        if (routelist.size() > 1)
                            arLayout.setRouteNode(routelist.get(1));
                    } else
                        arLayout.setRouteNode(currentRNode);
                } else {
                    RouteNode node = getTransferRouteNode(routelist);
                    if (node != null)
                        arLayout.setRouteNode(node);
                }
            }

            @Override
            public void onPathReplaned(float distance, List<NavigatePoint> points) {
                if (vloadingLay != null)
                    vloadingLay.setVisibility(View.GONE);
                updateTime(distance);
            }

            @Override
            public void onMyLocationObliqued() {
                if (vloadingLay != null)
                    vloadingLay.setVisibility(View.VISIBLE);
                if (vloading != null)
                    vloading.setText("偏离路线\n重新规划...");
            }

            @Override
            public void onArrived() {
                // Outside tour mode the route is cleared 3 s after the tip; in tour mode the next
                // stop is routed at once.
                if(!isToursMode) {
                    TipsToast.showTips(mContext, R.drawable.rtm_ar_ic_tips_warning, "已到达附近，注意观察");

                    if (viewTime != null)
                        viewTime.setText("已到达附近，注意观察");
                    // A new main-thread Handler runs the delayed clearPath.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            clearPath();
                        }
                    }, 3000);
                }else{
                    tourStopReached();
                }
            }

            @Override
            public void onNavigationFinished() {
                if (vloadingLay != null)
                    vloadingLay.setVisibility(View.GONE);
                // No "navigation ended" tip during a tour.
                if(!isToursMode)
                    TipsToast.showTips(mContext, R.drawable.rtm_ar_ic_tips_success, "导航结束");
            }

            @Override
            public void onNavigationCanceled() {
            }
        });

    }

    /**
     * Returns the first node in list order whose action is above 3 and whose floor is the map's
     * current floor, or null; for nodes with actions 1, 5 on F2 and 6 on F1, on F1 it returns the
     * third.
     */
    private RouteNode getTransferRouteNode(List<RouteNode> nodes) {
        for (RouteNode node : nodes) {
            if (node.getAction() > 3 && node.getFloor().equals(vMapView.getCurrentFloor())) {
                return node;
            }
        }
        return null;
    }

    /**
     * 更新时间
     */
    private void updateTime(float distance) {
        if (viewTime != null) {
            String dis;
            String time;
            viewTime.setVisibility(View.VISIBLE);
            double meters = distance;
            DecimalFormat df = new DecimalFormat("0.0 ", new DecimalFormatSymbols(Locale.US));//格式化小数，不足的补0
            String metersString = df.format(meters);//返回的是String类型
            double roundedMeters = Double.parseDouble(metersString);
            // For 150 m, 150 / 1.2 / 60 = 2.083 minutes, which formats to 2.1.
            double minutes = meters / 1.2d / 60;
            DecimalFormat df2 = new DecimalFormat("0.0 ", new DecimalFormatSymbols(Locale.US));//格式化小数，不足的补0
            String minutesString = df2.format(minutes);//返回的是String类型
            double roundedMinutes = Double.parseDouble(minutesString);
            // Under one minute, seconds come from the already rounded minutes, so they are
            // multiples of 6: 50 m gives 0.694, then 0.7, then 42 seconds.
            if (roundedMinutes < 1) {
                int seconds = (int) (roundedMinutes * 60);
                time = seconds + "秒";
            } else {
                // Whole minutes are truncated: 2.1 and 2.9 both show as 2.
                int wholeMinutes = (int) roundedMinutes;
                time = wholeMinutes + "分钟";
            }

            // Double's toString gives, for example, "150.0".
            dis = roundedMeters + "";
            String text = "剩余" + dis + "米，预计用时"
                    + time;
            viewTime.setText(text);
        }
    }

    //-----
    private void setSinanVisibility(boolean show) {
        if (show) {
            compassLay.setVisibility(View.VISIBLE);
            sinanAnim.start();
        } else {
            compassLay.setVisibility(View.GONE);
            sinanAnim.stop();
        }
    }
    //------


    //============
    private void clearPath() {
        isClose = true;
        // Clearing the shared tour list here also ends any tour in progress.
        tourPoints.clear();
        if (mRouteLayer != null) {
            mRouteLayer.stopNavigation();
            mRouteLayer.clearLayer();
        }
        if (arLayout != null)
            arLayout.exitNavi();
        if (vtrbtn != null) {
            vtrbtn.setVisibility(View.GONE);
        }
        setSinanVisibility(false);
        if (sinanAnim != null)
            sinanAnim.stop();
        if (vtitle != null && buildInfo != null)
            vtitle.setText(buildInfo.getBuildName());
        if (viewTime != null)
            viewTime.setVisibility(View.GONE);
        // Zeroing the yaw lets the footer settle back at 0.
        mMapYaw = 0f;
        from = null;
        to = null;

        if (vloadingLay != null)
            vloadingLay.setVisibility(View.GONE);
    }

    /**
     * Requests recommended POIs for the building and floor and passes them to the AR layer on
     * success; for the one building with store data, the store lookup follows even when this
     * request fails.
     */
    private void getRecmdStore() {
        rmRecmdPoiUtil.setBuildId(defBuildId).setFloor(currentFloor).setOnSearchPoiListener(new OnSearchPoiListener() {
            @Override
            public void onSearchPoi(RMPOIs pois) {
                if (pois.getError_code() == 0 && arLayout != null) {
                    arLayout.setRecmdPois(pois.getPoilist());
                }
                if (defBuildId.equals("861400010010300025")) {
                    getCouponStoreAndCulture();
                }
            }
        }).searchPoi();
    }

    /**
     * Matches each store to map POIs by POI number; at the first match a store with a coupon adds
     * that POI to the coupon list, otherwise a store with a cultural URL adds it to the culture
     * list.
     */
    private void getCouponStoreAndCulture() {
        rmCouponStoreUtil.setBuildId(defBuildId).setFloor(currentFloor).setOnSearchStoreListener(new OnSearchStoreListener() {
            @Override
            public void onSearchStore(RMStores stores) {
                Log.i("TAG===", "getCouponStoreAndCulture()");
                if (stores.getError_code() == 0) {
                    if (storeList != null) {
                        storeList.clear();
                    }
                    // The old list, if any, is cleared and then replaced by the result, which may
                    // be null; the null case is handled below.
                    storeList = stores.getStoreList();
                    couponList = new ArrayList<>();
                    cultureList = new ArrayList<>();
                    if (storeList != null && storeList.size() > 0) {
                        // The inner break ends the scan only after a POI was added; a matching
                        // store with neither a coupon nor a URL keeps scanning and adds nothing.
                        for (int i = 0; i < storeList.size(); i++) {
                            for (int j = 0; j < poiList.size(); j++) {
                                if (storeList.get(i).getPoiNo() == poiList.get(j).getPoiNO()) {
                                    if (storeList.get(i).isHasCoupon()) {
                                        couponList.add(poiList.get(j));
                                        break;
                                    } else if (!TextUtils.isEmpty(storeList.get(i).getCulturalUrl())) {
                                        cultureList.add(poiList.get(j));
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    if (arLayout != null)
                        arLayout.setCouponPois(couponList);
                    if (arLayout != null)
                        arLayout.setCulturePois(cultureList);

                }

            }
        }).searchStore();
    }


    //============位置处理部分
    private void initSensor() {
        mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        mAccelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        mMagnetic = mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        if (mSensorHandler != null)
            mSensorHandler.postDelayed(mCompassViewUpdater, 50);

    }

    @Override
    protected void onStart() {
        super.onStart();

        // Registers both sensors to the same listener only while the activity is started; onStop
        // removes them.
        if (mSensorManager != null) {
            // for the system's orientation sensor registered listeners
            mSensorManager.registerListener(mOrientationSensorEventListener, mAccelerometer, SensorManager.SENSOR_DELAY_NORMAL);
            mSensorManager.registerListener(mOrientationSensorEventListener, mMagnetic, SensorManager.SENSOR_DELAY_NORMAL);

        }
        // Fixes reach this activity only between onStart and onStop.
        LocationApp.getInstance().registerLocationListener(this);

    }

    @Override
    protected void onStop() {
        super.onStop();

        if (mSensorManager != null) {
            // to stop the listener and save battery
            mSensorManager.unregisterListener(mOrientationSensorEventListener, mAccelerometer);
            mSensorManager.unregisterListener(mOrientationSensorEventListener, mMagnetic);
        }

        LocationApp.getInstance().unRegisterLocationListener(this);
    }

    /**
     * 定位回调
     */
    @Override
    public void onReceiveLocation(RMLocation rmLocation) {
        if (vMapView == null || !vMapView.isLoadOver()) return;//可能会因为蓝牙定位先过来，延迟出错
        if (rmLocation.getError() == 0) {
            if (defBuildId.equals("862200050030300012")) {
                rmLocation.setBuildID(defBuildId);
                rmLocation.setFloor("F1");
                rmLocation.setX(476.439f);
                rmLocation.setY(277.867f);
            }
            if (locing) {
                vloadingLay.setVisibility(View.GONE);
                locing = false;
            }
            rmLocation.setAccuracy(0);
            // Fixes from another building are dropped before rmLocation is stored, so planPath
            // keeps using the last fix in this building.
            if (!rmLocation.getBuildID().equals(vMapView.getCurrentBuildId()))
                return;
            this.rmLocation = rmLocation;
            vMapView.setLocationMode(3);
            vMapView.setMyCurrentLocation(rmLocation);

            // A fix on another floor reloads the map; defBuildId takes the fix's building, which
            // the check above has made equal to the map's.
            if (!vMapView.getCurrentFloor().equals(rmLocation.getFloor())) {
                defBuildId = rmLocation.getBuildID();
                vMapView.loadMap(rmLocation.getBuildID(), rmLocation.getFloor());
            }

            if (!isStartedDefNavi && to != null && mRouteLayer != null) {
                if (rmLocation != null) {
                    planPath(to);
                    isStartedDefNavi = true;
                } else {
                    TipsToast.showTips(mContext, R.drawable.rtm_ar_ic_tips_error, "未能定位成功");
                }
            }
            //动态计算剩余时间（）
            if (!isToursMode) {
                // findTime starts at 0, so the first fix with no route searches at once; after
                // that a search runs at most once per 10 s of successful results.
                if (mRouteLayer != null && mRouteLayer.isEmpty()
                        && System.currentTimeMillis() - findTime > 10 * 1000) {//导航结束后的定位处理
                    findNearbyPoi(rmLocation.getX(), rmLocation.getY());
                }
                if (mRouteLayer != null && mRouteLayer.isNavigating()) {//如果在导航时重定位，需要重新计算剩余时间
                    List<NavigatePoint> points = mRouteLayer.getNavigateRoutePoints();
                    // This return also skips the AR layer update at the end for this fix.
                    if (points == null || points.isEmpty()) return;
                    float distance = 0f;
                    // Route length plus the distance from the fix to the first point: points
                    // (0,0), (3,4), (3,10) give 5 + 6 = 11, and a fix at (0,-4) adds 4, since y is
                    // taken as its absolute value, for a total of 15.
                    for (int i = 0; i < points.size() - 1; i++) {
                        NavigatePoint p1 = points.get(i);
                        NavigatePoint p2 = points.get(i + 1);
                        distance += RMathUtils.distance(p1.getX(), p1.getY(), p2.getX(), p2.getY());
                    }
                    float dis1 = RMathUtils.distance(rmLocation.getX(), Math.abs(rmLocation.getY()), points.get(0).getX(),
                            points.get(0).getY());
                    distance += dis1;
                    updateTime(distance);
                }
            } else{
                // In tour mode each fix without an active route plans the route to the current
                // stop, if one remains.
                if (mRouteLayer != null && !mRouteLayer.isNavigating()){
                    touring();
                }
            }

            arLayout.updateLocation(rmLocation);
        } else {
            // A failed fix shows the loading overlay again until the next success.
            locing = true;
            vloadingLay.setVisibility(View.VISIBLE);
            vloading.setText("定位中...");
        }

    }

    /**
     * Searches in the background for POIs within 30 of the point and passes non-empty results to
     * the AR layer; findTime changes only then, so an empty result lets the next fix search again.
     */
    private void findNearbyPoi(float x, float y) {
        new RMAsyncTask(new RMCallBack() {
            @Override
            public List<POI> onCallBackStart(Object... params) {
                if (vMapView == null) return null;
                // The parameters arrive as boxed Floats from run(x, y).
                return vMapView.findAroundPOI(30f, new Location((float) params[0], (float) params[1]));
            }

            @Override
            public void onCallBackFinish(Object returnObj) {
                List<POI> pois = (List<POI>) returnObj;
                if (pois == null || pois.isEmpty()) return;
                arLayout.setAroundPois(pois);
                findTime = System.currentTimeMillis();
            }
        }).run(x, y);
    }

    /**
     * Needs a non-null rmLocation. The start is the current fix with y made positive; routing
     * results come back through the navigation callbacks set in initMap.
     */
    private void planPath(POI target) {
        isClose = false;
        from = new POI(rmLocation.getBuildID(), rmLocation.getFloor(), "我的位置", rmLocation.getX(), Math.abs(rmLocation.getY()));
        float distanceToTarget = RMathUtils.distance(from.getX(), from.getY(),target.getX(), target.getY());
        // When the target is already within RouteLayer.DISTANCE_LIMIT, no route is planned: a tour
        // stop counts as reached, else a tip is shown.
        if(distanceToTarget <= RouteLayer.DISTANCE_LIMIT){
            if (isToursMode) {
                tourStopReached();
            } else {
                TipsToast.showTips(mContext, R.drawable.rtm_ar_ic_tips_success, "已经在"+target.getName()+"附件");
            }
            return;
        }
        // The second argument is passed as true.
        mRouteLayer.planNavigation(target,true);
    }

    /**
     * The positive button opens the system Bluetooth settings in a new task, catching and printing
     * any launch failure, then dismisses the dialog; the negative button only dismisses it.
     */
    public void showBluetoothDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.Theme_AppCompat_Light_Dialog_Alert_Self);
        builder.setTitle("提示");
        builder.setMessage("需要蓝牙设备支持，是否打开蓝牙？");
        builder.setPositiveButton("", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_BLUETOOTH_SETTINGS);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }


    /**
     * Back leaves through exit, so the caller gets RESULT_OK with the building, floor and route
     * ends instead of the default cancel.
     */
    @Override
    public void onBackPressed() {
        exit();
    }
}
