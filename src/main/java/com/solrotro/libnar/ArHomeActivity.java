/*
 * Shows a full-screen camera preview with an AR overlay of nearby shops, a transparent indoor map
 * and a compass, and guides the user along a planned route to one shop or through a sequence of
 * tour stops. onCreate asks for permissions, and once they are granted init reads the launching
 * intent, starts location and loads the map; onMapLoadOver then fetches recommended, coupon and
 * cultural stores. After that, location fixes drive the rest: they start the default or tour
 * navigation, refresh nearby POIs when no route exists, and recompute the remaining distance while
 * navigating. Route-layer callbacks update the title, walking time and AR arrow, and clearPath
 * resets the shared from, to and isClose state. Separately, accelerometer and magnetometer
 * readings set a target heading, and a handler task repeating every 20 ms eases the compass toward
 * it.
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
import android.os.Message;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;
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
import com.jalbemex.core.utils.Handlerlist;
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
import com.jalbemex.net.statistics.RMStatistics;
import com.solrotro.libnar.api.OnSearchStoreListener;
import com.solrotro.libnar.api.RMCouponStoreUtil;
import com.solrotro.libnar.api.RMStores;
import com.solrotro.libnar.entity.LogoPOI;
import com.solrotro.libnar.entity.StcsArOpenEntity;
import com.solrotro.libnar.entity.StoreBean;
import com.solrotro.libnar.entity.TourPOI;
import com.solrotro.libnar.widget.CameraCompatPreview;
import com.solrotro.libnar.widget.RtmActionView;
import com.solrotro.libnar.widget.RtmArLayout;
import com.solrotro.libnar.widget.RtmHTouchBar;
import com.solrotro.libnar.widget.RtmRotateView;
import com.solrotro.libnar.widget.festival.ChildrenDay;
import com.solrotro.libnar.widget.festival.ChristamsDay;
import com.solrotro.libnar.widget.festival.MidAutumn;
import com.solrotro.libnar.widget.festival.NationalDay;
import com.solrotro.libnar.widget.festival.NewYear;
import com.solrotro.libnar.widget.festival.ValentineDay;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * Ar导航指路页面
 */
public class ArHomeActivity extends AppCompatActivity implements RMLocationListener {
    /**
     * Read from the manifest meta-data "RTMAP_KEY" in init; it is passed to both request utilities
     * and appended to the intent actions that open shop details.
     */
    private String appKey;
    private ImageView vbkbtn;
    private ImageView vtrbtn;
    private View layoutCompass;
    private FrameLayout layoutCam;
    private View layoutLoading;
    private RtmArLayout layoutAr;
    private RelativeLayout layFestival;
    private TextView viewLoading;
    private TextView viewFloor;
    private TextView viewTitle;
    private TextView viewTime;
    private TextView vIknow;
    private RelativeLayout tourEndLay;
    private AnimationDrawable animDirection;
    private RtmRotateView viewCompass;
    private RtmRotateView viewDirection;
    private RtmHTouchBar viewDistanceBar;
    /**
     * Remains null until init runs, which happens only after the permission callbacks, so location
     * fixes that arrive earlier are dropped by the null check in onReceiveLocation.
     */
    private MapView viewMapView;
    private View viewMapOverlap;
    /**
     * Taken from the map view in initMap; the null checks on it cover callbacks that can run
     * before init has finished.
     */
    private RouteLayer layerRoute;
    /**
     * Set only when the building-detail request returns error code 0 with a non-null building;
     * clearPath restores the title from it, so while it is null the title keeps its previous text.
     */
    private BuildingInfo buildInfo;
    /**
     * Replaced by the "buildId" extra and again by the building of a location fix when the floor
     * changes; it is compared with literal IDs to pick the store-detail and logo-filter behaviour.
     */
    private String defBuildId = "860100010040500017";//默认建筑ID
    /**
     * Holds the latest successful fix whose building matches the loaded map; planPath dereferences
     * it, so callers must wait until a fix has arrived.
     */
    private RMLocation rmLocation;
    /**
     * Route start: planPath overwrites it with the current position, exit returns a clone of it,
     * and both clearPath and a failed plan reset it to null.
     */
    private POI from;
    /**
     * Current destination; onNavigationStarted uses it for the title and exit returns a clone of
     * it.
     */
    private POI to;
    /**
     * The "end" extra; the first usable fix plans a route to a clone of it and then sets it to
     * null, so it is consumed once per intent.
     */
    private POI defTo;//默认终点
    /**
     * Time of the last nearby-POI refresh or slider move; onReceiveLocation waits until 10 seconds
     * have passed after it before searching again.
     */
    private long findTime;
    /**
     * When true, onRouteBookChanged shows the first transfer node on the current floor instead of
     * the current or next node.
     */
    private boolean arrowTransfer = false;//箭头置转
    /**
     * getRemoteData replaces this with the "festival" extra, defaulting to F_INDEX_NONE, before
     * init passes it to updateFestival.
     */
    private int festival = 6; //0 真实LOGO  1 元旦  2情人节  3 六一  4 中秋  5 国庆  6 圣诞
    /**
     * Set only when the intent carries a non-empty "tourPois" list; it routes arrival to
     * tourStopReached and makes location fixes run touring instead of the nearby search.
     */
    private boolean isToursMode = false;//是否为巡礼模式
    private RMRecmdPoiUtil rmRecmdPoiUtil;
    private RMCouponStoreUtil rmCouponStoreUtil;
    /**
     * Starts as the "floor" extra and is then refreshed from the map each time a floor finishes
     * loading; the store requests use it.
     */
    private String currentFloor;
    /**
     * Floor codes with display aliases from the "floorAlias" extra; when it is empty, the raw
     * floor code is shown instead.
     */
    private List<Floor> floorList = new ArrayList<>();// 存储楼层列表
    /**
     * Holds the alias of the last match; a lookup with no matching entry leaves the previous value
     * in place.
     */
    private String floorAlias;// 楼层别名
    /**
     * Created in init before initMap, because initMap registers it with Handlerlist; it also runs
     * the delayed clearPath after arrival.
     */
    private Handler mHandler;
    /**
     * Replaced by each successful coupon-store response; the shop-detail action searches it by POI
     * number.
     */
    private ArrayList<StoreBean> storeList = new ArrayList<StoreBean>();
    private List<POI> poiList = new ArrayList<POI>();// 存储地图中POI集合
    private ArrayList<POI> couponList;//存储可使用优惠券门店集合
    private ArrayList<POI> cultureList;//存储可查看文创门店集合
    private Context mContext;
    /**
     * Reset in onCreate and onNewIntent so that the next location fix plans a route to a new
     * defTo.
     */
    private boolean isStartedDefNavi = false; //是否已经开始过默认终点导航

    /**
     * Indexes for updateFestival; F_INDEX_NONE matches no case there, so it leaves the theme layer
     * empty.
     */
    private static final int F_INDEX_NONE = 0;
    private static final int F_INDEX_NEWYEAR = 1;
    private static final int F_INDEX_VALENTINE = 2;
    private static final int F_INDEX_CHILDREN = 3;
    private static final int F_INDEX_MOON = 4;
    private static final int F_INDEX_NATIONAL = 5;
    private static final int F_INDEX_CHRISTMAS = 6;

    //巡礼路线
    private static List<TourPOI> tourPoints = new ArrayList<TourPOI>();

    //路线上Logo的索引表
    private static List<LogoPOI> defArit = new ArrayList<LogoPOI>();

    static {
        // Each entry holds a building ID, floor, POI number, name, map x and y, and a drawable;
        // matching in findNearbyPoi uses the POI number, building and floor together, which is why
        // the two ZARA rows that differ only by floor are both kept.
        defArit.add(new LogoPOI("862200050030300012", "B1", 69, "DogWay狗道", 335.496F, 280.7035F, R.drawable.suzhou_logo_goudao));
        defArit.add(new LogoPOI("862200050030300012", "F1", 42, "STARBUCKS", 485.0545F, 286.96F, R.drawable.suzhou_logo_starbucks));
        defArit.add(new LogoPOI("862200050030300012", "F1", 94, "Blue Frog", 256.5565F, 257.226F, R.drawable.suzhou_logo_lanwa));
        defArit.add(new LogoPOI("862200050030300012", "F2", 109, "Ashley", 451.7295F, 224.43F, R.drawable.suzhou_logo_ashley));
        defArit.add(new LogoPOI("862200050030300012", "F2", 10, "古洋食坊", 265.1905F, 125.395004F, R.drawable.suzhou_logo_guyang));
        defArit.add(new LogoPOI("862200050030300012", "F3", 72, "星聚会", 480.4885F, 228.3405F, R.drawable.suzhou_logo_xingjuhui));
        defArit.add(new LogoPOI("862200050030300012", "F4", 74, "小龙坎", 457.194F, 230.222F, R.drawable.suzhou_logo_xiaolongkan));
        defArit.add(new LogoPOI("862200050030300012", "F5", 4, "三丁目的回忆", 448.122F, 257.3085F, R.drawable.suzhou_logo_sandingmu));
        defArit.add(new LogoPOI("862200050030300012", "F6", 99, "CGV影城", 555.871F, 239.437F, R.drawable.suzhou_logo_cgv));
        defArit.add(new LogoPOI("862200050030300012", "F6", 3, "Food Member", 238.1905F, 182.919F, R.drawable.suzhou_logo_foodmember));

        defArit.add(new LogoPOI("860100010020300001", "F2", 126, "ZARA", 70.894F, 117.6785F, R.drawable.suzhou_logo_zara));
        defArit.add(new LogoPOI("860100010020300001", "F2", 112, "I.T", 172.8405F, 45.4915F, R.drawable.suzhou_logo_idott));
        defArit.add(new LogoPOI("860100010020300001", "F3", 95, "ZARA", 70.4415F, 122.838F, R.drawable.suzhou_logo_zara));
    }

    /**
     * 更换节日主题
     */
    private void updateFestival(int festivalIndex) {
        if (layFestival != null) {
            // Clearing first means a second call replaces the theme instead of stacking views; any
            // index without a case ends with the layer empty.
            if (layFestival.getChildCount() > 0) {
                layFestival.removeAllViews();
            }
            switch (festivalIndex) {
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
     * 判断OPPO手机是否是异形屏（刘海屏）
     */
    public static boolean hasNotchAtOPPO(Context context) {
        // Checks a vendor-specific system feature through PackageManager; init uses the result to
        // show or hide the rl_null spacer view.
        return context.getPackageManager().hasSystemFeature
                ("com.oppo.feature.screen.heteromorphism");
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Keeps the screen on while the camera and navigation are in use; onDestroy clears this
        // flag again.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);//防止锁屏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);//全屏
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.a_ar_home_lay);
        isStartedDefNavi = false;
        // Runs before the permission request, so the compass task is already scheduled even if
        // init never runs.
        initSensor();

        // init runs only from these callbacks, so every view, the map and the location service
        // stay unset until permissions resolve. onGranted requires all four permissions, while
        // onDenied requires only storage and the two location permissions, so a refused camera
        // still reaches init.
        PermissionsManager.getInstance().requestPermissionsIfNecessaryForResult(this, new String[]{
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.CAMERA},
                new PermissionsResultAction() {
                    @Override
                    public void onGranted() {
                        if (PermissionsManager.hasAllPermissions(mContext,
                                new String[]{
                                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                        Manifest.permission.ACCESS_COARSE_LOCATION,
                                        Manifest.permission.ACCESS_FINE_LOCATION,
                                        Manifest.permission.CAMERA})) {
                            init();
                        }
                    }

                    @Override
                    public void onDenied(String permission) {
                        if (PermissionsManager.hasAllPermissions(ArHomeActivity.this,
                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                        Manifest.permission.ACCESS_COARSE_LOCATION,
                                        Manifest.permission.ACCESS_FINE_LOCATION})) {
                            init();
                        }
                    }
                });
        // Independent of the permission flow; the dialog only offers to open the system Bluetooth
        // settings.
        if  (!Utils.isBluetoothEnable()) {
            showBluetoothDialog();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only the fields are re-read here; the loaded map and views are kept, and the next
        // location fix plans a route to the new defTo.
        isStartedDefNavi = false;//需要重新开始默认路径导航
        getRemoteData(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Forwards the result so that PermissionsManager can fire the onGranted or onDenied
        // callback registered in onCreate.
        PermissionsManager.getInstance().notifyPermissionsChange(permissions, grantResults);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);//清除常亮
        if (mHandler != null) {
            // The pending tasks on mHandler, such as the delayed clearPath, go, and so does its
            // place in Handlerlist; the compass task stops re-posting.
            mHandler.removeCallbacksAndMessages(null);
            Handlerlist.getInstance().remove(mHandler);
        }
        // Stops the self-reposting compass task; without this it would keep posting to
        // mSensorHandler after the activity is gone.
        mSensorHandler.removeCallbacks(mCompassViewUpdater);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Sensors are registered in onStart and released in onStop, so the target heading changes
        // only while the activity is visible; the compass task keeps running but stops moving once
        // the target is reached.
        if (mSensorManager != null) {
            mSensorManager.registerListener(mOrientationSensorEventListener, mAccelerometer, SensorManager.SENSOR_DELAY_NORMAL);
            mSensorManager.registerListener(mOrientationSensorEventListener, mMagnetic, SensorManager.SENSOR_DELAY_NORMAL);
        }
        // Pairs with the unregister call in onStop; fixes are still ignored until the map has
        // finished loading.
        LocationApp.getInstance().registerLocationListener(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mSensorManager != null) {
            mSensorManager.unregisterListener(mOrientationSensorEventListener, mAccelerometer);
            mSensorManager.unregisterListener(mOrientationSensorEventListener, mMagnetic);
        }
        LocationApp.getInstance().unRegisterLocationListener(this);
    }

    private void getRemoteData(Intent intent) {
        // Both "buildId" and "floor" are required, and missing either ends the activity with
        // RESULT_CANCELED. "tourPois" replaces the static tour list and resets the index to 0 only
        // when it is non-empty; "start", "end" and "floorAlias" are optional.
        if (intent.hasExtra("buildId")) {
            defBuildId = intent.getStringExtra("buildId");
            if (intent.hasExtra("floor")) {
                currentFloor = intent.getStringExtra("floor");
                festival = intent.getIntExtra("festival", F_INDEX_NONE);//外部传入的节日参数，用于更换UI，若为零，则无更换UI
                if (intent.hasExtra("tourPois")) {
                    List<TourPOI> beans = intent.getParcelableArrayListExtra("tourPois");
                    if (beans != null && beans.size() > 0) {
                        tourPoints.clear();
                        tourPoints.addAll(beans);
                        currTourPOIIndex = 0;
                        isToursMode = true;
                    }
                }
                if (intent.hasExtra("start")) {
                    from = (POI) intent.getSerializableExtra("start");
                }
                if (intent.hasExtra("end")) {
                    defTo = (POI) intent.getSerializableExtra("end");
                }
                if (intent.hasExtra("floorAlias")) {
                    floorList = (List<Floor>) intent.getSerializableExtra("floorAlias");
                }
            } else {
                setResult(RESULT_CANCELED);
                finish();
            }
        } else {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    private void init() {
        // The extras are read first so that defBuildId, currentFloor and festival are set before
        // the statistics event, updateFestival and loadMap use them.
        getRemoteData(getIntent());
        appKey = RMConfig.getMetaData(mContext, "RTMAP_KEY");
        // Sends an open event carrying the app key, the SDK user ID, the building and the floor.
        RMStatistics.statistics(new StcsArOpenEntity(appKey, XunluMap.getInstance().getUserId(), defBuildId, currentFloor, "-1", "-1"));
        rmRecmdPoiUtil = new RMRecmdPoiUtil(appKey);
        rmCouponStoreUtil = new RMCouponStoreUtil(appKey);
        // The service must be initialised before start; the listener itself is registered in
        // onStart.
        LocationApp.getInstance().init(mContext);
        LocationApp.getInstance().start();
        RelativeLayout rl_null = (RelativeLayout) findViewById(R.id.rl_null);
        if (hasNotchAtOPPO(this)) {
            rl_null.setVisibility(View.VISIBLE);
        } else {
            rl_null.setVisibility(View.GONE);
        }

        viewDistanceBar = (RtmHTouchBar) findViewById(R.id.touchbar);
        // The slider value becomes the outer radius of the nearby search, whose inner radius is
        // endRadius - 30; for example, progress 50 searches the ring from 20 to 50. Resetting
        // findTime postpones the next automatic search by 10 seconds.
        viewDistanceBar.setOnPorgessChangedListener(new RtmHTouchBar.OnPorgessChangedListener() {
            @Override
            public void onProgressChanged(int progress) {
                endRadius = progress;
                if (layoutAr != null) {
                    layoutAr.setEndRadius(endRadius);
                }
                findTime = System.currentTimeMillis();
            }
        });

        layoutCam = (FrameLayout) findViewById(R.id.lay_cam);
        // The preview is added in code to fill layoutCam, so the AR and map layers from the layout
        // draw over the camera image.
        CameraCompatPreview mCamera = new CameraCompatPreview(ArHomeActivity.this);
        mCamera.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        layoutCam.addView(mCamera);

        layFestival = (RelativeLayout) findViewById(R.id.lay_festival);
        layoutAr = (RtmArLayout) findViewById(R.id.lay_ar);
        layoutLoading = findViewById(R.id.lay_loading);
        viewLoading = (TextView) findViewById(R.id.v_loading);
        viewFloor = (TextView) findViewById(R.id.v_tltex);
        viewTitle = (TextView) findViewById(R.id.v_title);
        viewTime = (TextView) findViewById(R.id.v_time);

        vtrbtn = (ImageView) findViewById(R.id.v_trbtn);
        vbkbtn = (ImageView) findViewById(R.id.v_back);
        // Shown only while navigating; it cancels the route, and in tour mode it also returns to
        // the caller with the current route data.
        vtrbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearPath();
                if (isToursMode) {
                    exit();
                }
            }
        });

        vbkbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exit();
                finish();
            }
        });

        tourEndLay = (RelativeLayout) findViewById(R.id.lay_tourend);
        tourEndLay.setEnabled(false);
        vIknow = (TextView) findViewById(R.id.v_iknow);
        vIknow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (tourEndLay != null) {
                    tourEndLay.setVisibility(View.GONE);
                }
            }
        });

        layoutCompass = findViewById(R.id.lay_comps);
        viewDirection = (RtmRotateView) findViewById(R.id.v_footer);
        viewCompass = (RtmRotateView) findViewById(R.id.v_compass);
        viewMapView = (MapView) findViewById(R.id.v_map);
        viewMapOverlap = findViewById(R.id.v_map_over);
        // 拦截点击，避免穿透到地图
        viewMapOverlap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        // The footer view's drawable must be an AnimationDrawable; otherwise this cast throws.
        // setSinanVisibility starts and stops it.
        animDirection = (AnimationDrawable) viewDirection.getDrawable();
        // Resets the heading state so the compass task starts from 0 degrees for the new views.
        mMapYaw = 0;
        mDirection = 0;
        mTargetDirection = 0;
        // WRHandler holds the activity only weakly, so messages still queued in it do not keep the
        // activity alive.
        mHandler = new WRHandler(ArHomeActivity.this);
        // initMap registers the map and route callbacks before loadMap, so the load-progress
        // callbacks for this first load reach them.
        updateFestival(festival);
        initMap();
        initArLay();
        viewMapView.loadMap(defBuildId, currentFloor);
        // Runs in parallel with the map load; its callback sets the title only while no route is
        // shown.
        loadBuildingInfo();
    }

    private void exit() {
        // Result data carries the building, floor and clones of from and to; a failed clone is
        // logged and the remaining extras are still sent with RESULT_OK.
        Intent intent = new Intent();
        intent.putExtra("buildId", defBuildId);
        intent.putExtra("floor", currentFloor);
        try {
            if (from != null) {
                intent.putExtra("start", from.clone());
            }
            if (to != null) {
                intent.putExtra("end", to.clone());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Stops any active route before leaving, which also resets from and to after they have
        // been copied into the intent.
        if (layerRoute != null && layerRoute.hasData()) {
            clearPath();
        }
        setResult(RESULT_OK, intent);
        finish();
    }

    /* 巡礼 */
    //currTourPOIIndex 第一次将会为0
    private int currTourPOIIndex = 0;

    /**
     * currTourPOIIndex++
     */
    private void tourPlusPlus() {
        currTourPOIIndex++;
    }

    /**
     * 得到当前目标点 即 TOURPOINTS[currTourPOIIndex]
     */
    private TourPOI getCurrentTourPoi() {
        // Throws IndexOutOfBoundsException if the index is past the list, so callers check
        // isTourEnd or the size first.
        return tourPoints.get(currTourPOIIndex);
    }

    /**
     * 巡礼是否结束
     *
     * @return true if end, vice versa
     */
    private boolean isTourEnd() {
        // True when the index is at the last entry or beyond: with 3 stops, index 2 gives 2 >= 2.
        // An empty list gives 0 >= -1, which is also true.
        return currTourPOIIndex >= (tourPoints.size() - 1);
    }

    private void touring() {
        // This does nothing when the index has gone past the list, for example after tourPoints is
        // cleared. to is set first, since a stop already within reach goes on to the next one.
        if (tourPoints.size() > currTourPOIIndex) {
            // Each call re-plans to the same stop until arrival moves the index, so
            // onReceiveLocation can call this repeatedly while no route is active.
            TourPOI tp = tourPoints.get(currTourPOIIndex);
            to = tp;
            planPath(tp);
        }
    }

    /**
     * The current tour stop is reached: the tour's end panel, or the next stop.
     */
    private void tourStopReached() {
        // Clearing the static list makes later touring calls do nothing, so location fixes stop
        // planning routes once the tour is over.
        if (isTourEnd()) {//tour结束
            if (tourEndLay != null) {
                tourEndLay.setVisibility(View.VISIBLE);
            }
            tourPoints.clear();
        } else {//即将到达巡礼的一站
            // The tip names the stop just reached, read before the index moves on. If the next
            // stop is also within DISTANCE_LIMIT, planPath calls back into this method, so several
            // close stops can be passed in one call.
            TipsToast.showTips(mContext, R.drawable.rtm_ar_ic_tips_warning, getString(R.string.ar_string_approaching, getCurrentTourPoi().getName()));
            tourPlusPlus(); //指向下一个目的点
            touring();
        }
    }

    /**
     * 加载建筑物信息
     */
    private void loadBuildingInfo() {
        RMBuildDetailUtil.requestBuildDetail(defBuildId, new RMBuildDetailUtil.OnGetBuildDetailListener() {
            @Override
            public void onFinished(RMBuildDetail rmBuildDetail) {
                // A non-zero error code or a null building leaves buildInfo unchanged, so
                // clearPath then cannot restore the building name.
                if (rmBuildDetail.getError_code() == 0) {
                    BuildingInfo buildingInfo = rmBuildDetail.getBuild();
                    if (buildingInfo == null) {
                        return;
                    }

                    buildInfo = buildingInfo;
                    // Skipped while a route is shown, so the "navigating to" title set in
                    // onNavigationStarted is not replaced.
                    if (layerRoute == null || !layerRoute.hasData()) {
                        if (viewTitle != null) {
                            viewTitle.setText(buildingInfo.getBuildName());
                        }
                    }
                }
            }
        });
    }

    /**
     * 初始化Ar引导布局
     */
    private void initArLay() {
        //设置默认显示的POI
        layoutAr.setDefaultStores(defArit);

        //Action按钮回调接口
        layoutAr.setOnActionClickCallBack(new RtmArLayout.OnActionClickCallBack() {
            @Override
            public void onActionClick(POI poi, String action) {
                // A "navi" action needs a location fix because planPath builds the start point
                // from rmLocation; without one, the error is shown both as a Toast and as a
                // TipsToast.
                if (action.equals("navi")) {
                    if (rmLocation != null) {
                        if (poi != null) {
                            planPath(poi);
                            to = poi;
                        }
                    } else {
                        Toast.makeText(mContext, R.string.ar_string_location_err, Toast.LENGTH_SHORT).show();
                        TipsToast.showTips(mContext, R.drawable.rtm_ar_ic_tips_error, R.string.ar_string_location_err);
                    }
                } else {

                    // For this one building, the store list loaded by getCouponStoreAndCulture
                    // chooses the page: a cultural URL comes first, then the shop-detail URL, and
                    // the old page is used when neither is set or no store matches the POI number.
                    if (defBuildId.equals("861400010010300025")) { //该建筑使用新版门店详情
                        if (storeList != null && storeList.size() > 0) {
                            for (StoreBean storeBean : storeList) {
                                if (storeBean.getPoiNo() == poi.getPoiNO()) {
                                    if (!TextUtils.isEmpty(storeBean.getCulturalUrl())){
                                        startNewShopDetail(action, poi, storeBean.getCulturalUrl());
                                    }else if (TextUtils.isEmpty(storeBean.getShopdetailUrl())) {
                                        startOldShopDetail(action, poi);
                                    } else {
                                        startNewShopDetail(action, poi, storeBean.getShopdetailUrl());
                                    }
                                    return;
                                }
                            }
                            startOldShopDetail(action, poi);
                        } else {
                            startOldShopDetail(action, poi);
                        }
                    } else {//其他建筑使用老版门店详情
                        startOldShopDetail(action, poi);
                    }

                }
            }
        });

        //显示详情Action
        RtmActionView detl = new RtmActionView(this, "detl");
        detl.setImageView(R.drawable.rtm_ar_ic_action_shop);
        detl.setTextView("店铺详情");

        //显示导航Action
        RtmActionView navi = new RtmActionView(this, "navi");
        navi.setImageView(R.drawable.rtm_ar_ic_action_nav);
        navi.setTextView("到这里");

        //先添加导航Action，再添加详情Action
        layoutAr.addActionView(navi);
        layoutAr.addActionView(detl);
        // The AR layer's target angle is stored as mMapYaw, which the compass task applies to the
        // direction view.
        layoutAr.setOnTermAngleChangedCallBack(new RtmArLayout.OnTermAngleChangedCallBack() {
            @Override
            public void onTermAngleChanged(float angle) {
                mMapYaw = angle;
            }
        });
    }

    /**
     * 老版门店详情页
     */
    private void startOldShopDetail(String action, POI poi) {
        try {
            // The action string is built from the app key, so the host app has to declare a
            // matching intent filter; if none exists, ActivityNotFoundException is caught and
            // logged and nothing opens.
            Intent intent = new Intent("com.solrotro.AR_ACTION_" + appKey);
            intent.putExtra("action", action);
            // The POI is passed as its toString text rather than as a Serializable.
            intent.putExtra("poi", poi.toString());
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * 新版店铺详情页
     */
    private void startNewShopDetail(String action, POI poi, String url) {
        try {
            // Same form as the old page, with the chosen URL added as an extra under its own
            // action string.
            Intent intent = new Intent("com.solrotro.AR_SHOP_ACTION_" + appKey);
            intent.putExtra("action", action);
            intent.putExtra("poi", poi.toString());
            intent.putExtra("url", url);
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * 初始化地图操作
     */
    private void initMap() {
        // Registering the handler lets the SDK deliver its progress messages to
        // WRHandler.handleMessage.
        Handlerlist.getInstance().register(mHandler);
        XunluMap xunluMap = XunluMap.getInstance();
        xunluMap.init(mContext);
        viewMapView.setShowLogo(false);
        viewMapView.setShowScale(false);
        viewMapView.setShowCompass(false);
        viewMapView.setShowLocMarker(false);
        // 9.5 is also enforced as the minimum zoom each time a load completes.
        viewMapView.setScaleLevel(9.5f);
        viewMapView.setDiySkin("legend_solidcolorMode.json");
        viewMapView.setLocationMode(3);
        viewMapView.setOpaque(false);//地图透明
        layerRoute = viewMapView.getRouterLayer();
        layerRoute.setLineWidth(10);
        //warning 此段代码需要根据不同的路径设定相应的值
        RouteLayer.DISTANCE_END = 12;//表示距离终点12米就算达到终点
        RouteLayer.DISTANCE_LIMIT = 8;//表示距离自己8米就算达到终点

        viewMapView.setOnMapStatusChangedCallBack(new OnMapStatusChangedCallBack() {
            float mroll = 0;

            @Override
            public void onMapStatusChanged(float scale, float roll, float overlook) {
                if (Math.abs(roll - mroll) > 5.0f) {
                    mroll = roll;
                }
            }
        });
        viewMapView.setOnMapLoadCallBack(new OnMapLoadCallBack() {
            @Override
            public void onMapLoadBegin() {
                if (layoutLoading != null) {
                    layoutLoading.setVisibility(View.VISIBLE);
                }
                if (viewLoading != null) {
                    viewLoading.setText("加载中... 0%");
                }
            }

            @Override
            public void onMapLoaded(float progress) {
                // The progress is rounded to a whole percent; for example, 42.6 shows as 43%.
                viewLoading.setText("加载中... " + Math.round(progress) + "%");
            }

            @Override
            public void onMapLoadOver() {
                if (viewMapView.getScaleLevel() < 9.5f) {
                    viewMapView.setScaleLevel(9.5f);
                }
                // Loads caused by a floor change in onReceiveLocation also end here, so
                // currentFloor, the label and the AR layer follow the new floor.
                currentFloor = viewMapView.getCurrentFloor();
                if (layoutLoading != null) {
                    layoutLoading.setVisibility(View.GONE);
                }
                if (viewFloor != null) {
					// The last entry whose floor equals currentFloor wins, and if none matches,
					// the alias from an earlier match is shown.
					if (floorList.size() > 0) {
						for (int i = 0; i<floorList.size(); i++) {
							if (floorList.get(i).getFloor().equals(
									currentFloor)) {
								floorAlias = floorList.get(i)
										.getFloorAlias();
							}
						}
						viewFloor.setText(floorAlias);
					} else {
						viewFloor.setText(viewMapView.getCurrentFloor());
					}
                }
                if (viewDistanceBar != null) {
                    // The slider maximum is the larger building dimension, rounded; for example,
                    // length 120.4 and width 80 give 120.
                    viewDistanceBar.setMax(Math.round(viewMapView.getBuildLength() > viewMapView.getBuildWidth() ? viewMapView.getBuildLength() : viewMapView.getBuildWidth()));
                }
                /* 获取推荐列表 */
                getRecmdStore();

                layoutAr.setBuildId(viewMapView.getCurrentBuildId());
                layoutAr.setFloor(viewMapView.getCurrentFloor());
                layoutAr.setMapAngle(viewMapView.getMapAngle());
            }

            @Override
            public void onMapLoadError(String type) {
                if (layoutLoading != null) {
                    layoutLoading.setVisibility(View.GONE);
                }
            }
        });
        layerRoute.setOnNavigateChangeCallBack(new OnNavigateChangeCallBack() {
            @Override
            public void onNavigationBegin() {
                // The loading overlay is reused to show path planning until the route starts or
                // fails.
                if (layoutLoading != null) {
                    layoutLoading.setVisibility(View.VISIBLE);
                }
                if (viewLoading != null) {
                    viewLoading.setText(R.string.ar_string_path_planning);
                }
            }

            @Override
            public void onNavigationFailed(String type) {
                if (layoutLoading != null) {
                    layoutLoading.setVisibility(View.GONE);
                }
                // Clearing from and to on failure means exit then returns no start or end.
                from = null;
                to = null;
                TipsToast.showTips(mContext, R.drawable.rtm_ar_ic_tips_error, R.string.ar_string_path_planning_err);
            }

            @Override
            public void onNavigationStarted(float distance, List<NavigatePoint> routes, boolean isPathReplan) {
                if (layoutLoading != null) {
                    layoutLoading.setVisibility(View.GONE);
                }
                if (vtrbtn != null) {
                    vtrbtn.setVisibility(View.VISIBLE);
                }
                // The floor label in the title is the destination's floor, looked up in floorList
                // in the same way as the floor label.
                if (viewTitle != null && to != null) {
                    if (floorList.size() > 0) {
                        for (int i = 0; i<floorList.size(); i++) {
                            if (floorList.get(i).getFloor().equals(
                                    to.getFloor())) {
                                floorAlias = floorList.get(i)
                                        .getFloorAlias();
                            }
                        }
                        viewTitle.setText(getString(R.string.ar_string_navigate_to_level, floorAlias, to.getName()));
                    } else {
                        viewTitle.setText(getString(R.string.ar_string_navigate_to_level, to.getFloor(), to.getName()));
                    }
                }
                updateTime(distance);
                // While navigating, the compass is shown and the radius slider is hidden;
                // clearPath reverses both.
                setSinanVisibility(true);
                layoutAr.enterNavi();
            }

            @Override
            public void onRouteBookChanged(List<RouteNode> routes, RouteNode current) {
                // In the default mode, a current node closer than 5 with an action code below 4 is
                // replaced by the second node of the list when there is one; otherwise the current
                // node drives the AR arrow.
                if (!arrowTransfer) {
                    if (current.getDistance() < 5F && current.getAction() < 4) {
                        if (routes.size() > 1) {
                            layoutAr.setRouteNode(routes.get(1));
                        }
                    } else {
                        layoutAr.setRouteNode(current);
                    }
                } else {
                    // In transfer mode, the arrow stays unchanged when no node on this floor has
                    // an action code above 3.
                    RouteNode tranNode = getTransferRouteNode(routes);
                    if (tranNode != null) {
                        layoutAr.setRouteNode(tranNode);
                    }
                }
            }

            @Override
            public void onPathReplaned(float distance, List<NavigatePoint> routes) {
                if (layoutLoading != null) {
                    layoutLoading.setVisibility(View.GONE);
                }
                // The new distance replaces the remaining-time text; onReceiveLocation also
                // recomputes it on later fixes.
                updateTime(distance);
            }

            @Override
            public void onMyLocationObliqued() {
                // The overlay stays visible until a replan or a route event hides it again.
                if (layoutLoading != null) {
                    layoutLoading.setVisibility(View.VISIBLE);
                }
                if (viewLoading != null) {
                    viewLoading.setText(R.string.ar_string_deviate);
                }
            }

            @Override
            public void onArrived() {
                // Outside a tour, the route stays on screen for 3000 ms after arrival before
                // clearPath; onDestroy removes the delayed task if the activity ends first. In
                // tour mode, arrival moves on to the next stop.
                if (!isToursMode) {
                    TipsToast.showTips(mContext, R.drawable.rtm_ar_ic_tips_warning, R.string.ar_string_arrived);
                    if (viewTime != null) {
                        viewTime.setText(R.string.ar_string_arrived);
                    }
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            clearPath();
                        }
                    }, 3000L);
                } else {
                    tourStopReached();
                }

            }

            @Override
            public void onNavigationFinished() {
                if (layoutLoading != null) {
                    layoutLoading.setVisibility(View.GONE);
                }
                if (!isToursMode) {//非巡礼模式时提示
                    TipsToast.showTips(mContext, R.drawable.rtm_ar_ic_tips_success, R.string.ar_string_navigation_end);
                }
            }

            @Override
            public void onNavigationCanceled() {
            }
        });

    }

    /**
     * 查找当前楼层中动作码大于3的路线节点
     */
    private RouteNode getTransferRouteNode(List<RouteNode> routes) {
        // Returns the first match in list order, or null when no node on the current floor has an
        // action code above 3.
        for (RouteNode rt : routes) {
            if (rt.getFloor().equals(viewMapView.getCurrentFloor())) {
                if (rt.getAction() > 3) {
                    return rt;
                }
            }

        }
        return null;
    }

    /**
     * 规划路线
     */
    private void planPath(final POI endPoi) {
        // from is built from the last fix with the absolute value of y; the same absolute value is
        // used when onReceiveLocation sums the remaining distance.
        isClose = false;
        from = new POI(rmLocation.getBuildID(), rmLocation.getFloor(), getString(R.string.ar_string_my_location), rmLocation.getX(), Math.abs(
                rmLocation.getY()));
        // For example, me at (10, 10) and the end at (16, 18) gives a distance of 10, which is
        // above 8, so a route is requested.
        float distanceFromMyToEnd = RMathUtils.distance(from.getX(), from.getY(), endPoi.getX(), endPoi.getY());//自己与设定终点的距离
        // Within DISTANCE_LIMIT (8 m as set in initMap), no route is planned: a tour stop counts as
        // reached, else only a tip is shown. The distance is a straight line and does not consider
        // floor.
        if (distanceFromMyToEnd <= RouteLayer.DISTANCE_LIMIT) {//已到达终点
            if (isToursMode) {
                tourStopReached();
            } else {
                TipsToast.showTips(mContext, R.drawable.rtm_ar_ic_tips_success, "已经在" + endPoi.getName() + "附件");
            }
        } else {
            layerRoute.planNavigation(endPoi, true);
        }
    }

    /**
     * 更新步行时间
     */
    private void updateTime(float distance) {
        // Walking speed is taken as 1.2 m/s. For example, 100 m gives 100 / 1.2 / 60 = 1.389
        // minutes, formatted as "1.4 " and shown as 1 minute; 50 m gives 0.694, then 0.7, shown as
        // 42 seconds.
        if (viewTime != null) {
            viewTime.setVisibility(View.VISIBLE);
            double d = distance;
            double time = (d / 1.2) / 60;
            // US symbols keep the decimal separator a dot, so Double.parseDouble can read the
            // formatted text back; the trailing space in the pattern is removed by parseDouble's
            // trimming.
            DecimalFormat df = new DecimalFormat("0.0 ", new DecimalFormatSymbols(Locale.US));
            double limit = Double.parseDouble(df.format(time));
            String timeL;
            if (limit < 1) {
                int sec = (int) (limit * 60);
                timeL = getString(R.string.ar_string_time_sceonds, sec);
            } else {
                timeL = getString(R.string.ar_string_time_minutes, (int) limit);
            }
            // The distance is shown rounded to one decimal place, for example 123.456 as 123.5,
            // alongside the time text.
            String msg = getString(R.string.ar_string_time_and_distance_limit, "" + Double.parseDouble(df.format(d)),timeL);
            viewTime.setText(msg);
        }
    }

    /**
     * 设置罗盘是否显示
     */
    private void setSinanVisibility(boolean flag) {
        if (flag) {
            if (layoutCompass != null) {
                layoutCompass.setVisibility(View.VISIBLE);
            }
            if (viewDistanceBar != null) {
                viewDistanceBar.setVisibility(View.GONE);
            }
            // animDirection is assigned in init, so this method must not run before init.
            animDirection.start();
        } else {
            if (layoutCompass != null) {
                layoutCompass.setVisibility(View.GONE);
            }
            if (viewDistanceBar != null) {
                viewDistanceBar.setVisibility(View.VISIBLE);
            }
            animDirection.stop();
        }
    }

    /**
     * 清除路径
     */
    private void clearPath() {
        // Resets all route state; the title goes back to the building name only when the building
        // details have loaded.
        isClose = true;
        if (layerRoute != null) {
            layerRoute.stopNavigation();
            layerRoute.clearLayer();
        }
        if (layoutAr != null) {
            layoutAr.exitNavi();
        }
        if (vtrbtn != null) {
            vtrbtn.setVisibility(View.GONE);
        }
        setSinanVisibility(false);
        if (animDirection != null) {
            animDirection.stop();
        }

        if (viewTitle != null && buildInfo != null) {
            viewTitle.setText(buildInfo.getBuildName());
        }
        if (viewTime != null) {
            viewTime.setVisibility(View.GONE);
        }
        // Zeroing the yaw turns the direction view back to 0 the next time the compass task
        // updates it.
        mMapYaw = 0f;
        from = null;
        to = null;
    }

    /**
     * 获取推荐列表
     */
    private void getRecmdStore() {
        // The builder-style setters configure the shared utility, and searchPoi sends the request
        // with the current building and floor.
        rmRecmdPoiUtil.setBuildId(defBuildId)
                .setFloor(currentFloor)
                .setOnSearchPoiListener(new OnSearchPoiListener() {
                    @Override
                    public void onSearchPoi(RMPOIs rmpoIs) {
                        if (rmpoIs.getError_code() == 0) {
                            if (layoutAr != null) {
                                layoutAr.setRecmdPois(rmpoIs.getPoilist());
                            }
                        }
                        // The coupon and culture lookup runs for this building even when the
                        // recommendation request failed.
                        if (defBuildId.equals("861400010010300025")) {
                            getCouponStoreAndCulture();//获取可使用优惠券门店集合及有文创的门店
                        }
                    }
                }).searchPoi();
    }

    /**
     * 获取可使用优惠券的门店及有文创的门店
     */
    private void getCouponStoreAndCulture() {
        // Runs only for the building checked in getRecmdStore; a successful response replaces
        // storeList and rebuilds the coupon and culture POI lists from the map's POIs.
        rmCouponStoreUtil.setBuildId(defBuildId)
                .setFloor(currentFloor)
                .setOnSearchStoreListener(new OnSearchStoreListener() {
                    @Override
                    public void onSearchStore(RMStores rmStores) {
                        Log.i("TAG===", "getCouponStoreAndCulture()");
                        if (rmStores.getError_code() == 0) {
                            storeList.clear();
                            storeList = rmStores.getStoreList();
                            couponList = new ArrayList<POI>();
                            cultureList = new ArrayList<POI>();
                            poiList.clear();//存储地图中全局poi
                            poiList = viewMapView.getAllPOIs();
                            if (storeList != null && storeList.size() > 0) {
                                // The label sits on the outer loop, so continue INNER moves on to
                                // the next store after its first match. A coupon takes priority
                                // over a cultural URL, so a store adds at most one POI, and a
                                // matched store with neither keeps scanning for other POIs with
                                // the same number.
                                INNER:
                                for (int i = 0; i < storeList.size(); i++) {
                                    for (int j = 0; j < poiList.size(); j++) {
                                        if (storeList.get(i).getPoiNo() == poiList.get(j).getPoiNO()) {//找到对应门店
                                            if (storeList.get(i).isHasCoupon()) {//有优惠券
                                                couponList.add(poiList.get(j));
                                                continue INNER;
                                            } else {//没优惠券
                                                if (!TextUtils.isEmpty(storeList.get(i).getCulturalUrl())) {//有文创
                                                    cultureList.add(poiList.get(j));
                                                    continue INNER;
                                                }
                                            }
                                        }
                                    }
                                }
                            }

                            // Both lists are passed even when empty, which clears any coupon or
                            // culture POIs the AR layer showed before.
                            if (layoutAr != null) {
                                layoutAr.setCouponPois(couponList);
                            }
                            if (layoutAr != null) {
                                layoutAr.setCulturePois(cultureList);
                            }

                        }
                    }
                })
                .searchStore();
    }

    /******************* 方向传感器数据 */
    private Sensor mAccelerometer;
    private Sensor mMagnetic;
    private SensorManager mSensorManager;

    /**
     * Adding 720 keeps inputs down to -720 non-negative before the float %, which keeps the sign
     * of its left operand: -90 gives 630 % 360 = 270, and 370 gives 1090 % 360 = 10.
     */
    private float normalizeDegree(float degree) {//将角度限定在【0，360）
        return (degree + 720) % 360;
    }

    /**
     * mDirection is the heading currently drawn, mTargetDirection is the heading derived from the
     * sensors, and mMapYaw is the angle from the AR layer that the compass task applies to the
     * direction view.
     */
    private float mDirection;
    private float mTargetDirection;
    private float mMapYaw = 0;


    /**
     * The arrays and the filter belong to this single listener, so both sensors' events share one
     * smoothed state.
     */
    private final SensorEventListener mOrientationSensorEventListener = new SensorEventListener() {
        float[] accelerometerValues = new float[3];
        float[] magneticFieldValues = new float[3];
        float[] values = new float[3];
        float[] rotationMatrix = new float[16];
        AngleFilter mAngleFilterImpl = new AngleFilter();

        // Low-pass factor: each new reading contributes 3%; for example, a stored 0 and a reading
        // of 9.8 give 0.294, so the vectors take many events to settle.
        float alpha = 0.97f;

        @Override
        public void onSensorChanged(SensorEvent event) {
            /**
             * 注意传感器坐标系
             * 1,以手机屏幕为2D平面
             * 2,右手边缘为x正方向
             * 3,上方边缘为y正方向
             * 4,垂直屏幕向外的为z正方向
             */
            switch (event.sensor.getType()) {
                case Sensor.TYPE_ACCELEROMETER:
                    accelerometerValues[0] = accelerometerValues[0] * alpha + (1 - alpha) * event.values[0];
                    accelerometerValues[1] = accelerometerValues[1] * alpha + (1 - alpha) * event.values[1];
                    accelerometerValues[2] = accelerometerValues[2] * alpha + (1 - alpha) * event.values[2];
                    break;
                case Sensor.TYPE_MAGNETIC_FIELD:
                    magneticFieldValues[0] = magneticFieldValues[0] * alpha + (1 - alpha) * event.values[0];
                    magneticFieldValues[1] = magneticFieldValues[1] * alpha + (1 - alpha) * event.values[1];
                    magneticFieldValues[2] = magneticFieldValues[2] * alpha + (1 - alpha) * event.values[2];
                    break;
                default:
                    break;
            }

            // getRotationMatrix returns false when the smoothed vectors cannot give a rotation,
            // and the event is then dropped without changing the target.
            boolean success = SensorManager.getRotationMatrix(rotationMatrix, null, accelerometerValues,
                    magneticFieldValues);
            if (!success) return;
            SensorManager.getOrientation(rotationMatrix, values);
            // values[0] 为方向角（绕Z轴旋转的角度），经平滑后作为目标方向
            mAngleFilterImpl.add(values[0]);
            // getOrientation gives the azimuth in radians; the filter averages it, and the value
            // is converted to degrees, negated and normalised. For example, 0.5 rad gives 28.6,
            // then -28.6, then 331.4.
            mTargetDirection = normalizeDegree((float) Math.toDegrees(mAngleFilterImpl.average()) * -1.0f);
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

    /**
     * Sensors are looked up here, while registration happens in onStart; the compass task is
     * scheduled right away.
     */
    private void initSensor() {
        mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        mAccelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        mMagnetic = mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);

        //补间动画开始
        mSensorHandler.postDelayed(mCompassViewUpdater, 50);
    }

    //帮助获取新方向角的handler
    private final Handler mSensorHandler = new Handler();
    AccelerateInterpolator mInterpolator = new AccelerateInterpolator();
    private Runnable mCompassViewUpdater = new Runnable() {
        @Override
        public void run() {
            if (mDirection != mTargetDirection) {

                // calculate the short routine
                //算出一个中间角
                float step = mTargetDirection;
                // Picks the shorter way round the circle. For example, with mDirection 350 and
                // target 10, 10 - 350 = -340 < -180, so step = 370 and the delta is 370 - 350 = 20,
                // a 20 degree turn rather than -340.
                if (step - mDirection > 180) {
                    step = step - 360;
                } else if (step - mDirection < -180) {
                    step = step + 360;
                }
                step = step - mDirection;
                //步进角大于1时才进行补间
                if (Math.abs(step) > 1) {
                    float sign = step > 0 ? 1 : -1;
                    // sign is always 1 or -1, so the 0.4 branch is taken, and the default
                    // AccelerateInterpolator gives 0.4 squared, which is 0.16. Each tick therefore
                    // moves 16% of the remaining difference: a 20 degree gap moves 3.2 degrees,
                    // and ticks stop changing the heading once the gap is 1 degree or less.
                    mDirection = normalizeDegree(mDirection + ((step) * mInterpolator.getInterpolation(Math.abs((Math.abs(sign) > 1) ? 0.5f : 0.4f))));
                    if (layoutAr != null) {//更新AR层的罗盘
                        // The AR layer receives the negated heading.
                        layoutAr.updateSeneorDegree(mDirection * -1);
                    }
                    // The compass and direction views are updated only while the compass layout is
                    // visible, which happens during navigation.
                    if (layoutCompass != null && layoutCompass.getVisibility() == View.VISIBLE) {
                        if (viewCompass != null) {
                            viewCompass.updateDirection(mDirection);
                        }
                    }
                    if (layoutCompass != null && layoutCompass.getVisibility() == View.VISIBLE) {
                        if (viewDirection != null) {
                            // The direction view follows mMapYaw, not the sensor heading, but it
                            // is refreshed only on ticks in which the heading itself moved.
                            viewDirection.updateDirection(mMapYaw);
                        }
                    }
                }
            }
            // The task re-posts itself on every run, including when no update was needed, until
            // onDestroy removes it.
            mSensorHandler.postDelayed(mCompassViewUpdater, 20);
        }
    };


    /******************* 定位回调 */
    private boolean locing = true;// 默认为定位
    /**
     * With the default 30, the nearby search covers the ring from 0 to 30.
     */
    private int endRadius = 30;//设置默认半径为30

    @Override
    public void onReceiveLocation(RMLocation rmLocation) {
        // Fixes are ignored until a map has finished loading, since the building and floor checks
        // below read from the map.
        if (viewMapView == null || !viewMapView.isLoadOver()) {
            return;
        }
        if (rmLocation.getError() == 0) {
            if (locing) {
                layoutLoading.setVisibility(View.GONE);
                locing = false;
            }
            // The accuracy is zeroed before the fix is handed to the map view.
            rmLocation.setAccuracy(0);
            // Fixes from another building are dropped, so rmLocation only ever holds fixes for the
            // loaded building.
            if (!rmLocation.getBuildID().equals(viewMapView.getCurrentBuildId())) {
                return;
            }
            this.rmLocation = rmLocation;
            viewMapView.setLocationMode(3);
            viewMapView.setMyCurrentLocation(rmLocation);
            // A fix on a different floor reloads the map for that floor, and onMapLoadOver then
            // updates currentFloor and the AR layer.
            if (!viewMapView.getCurrentFloor().equals(rmLocation.getFloor())) {
                defBuildId = rmLocation.getBuildID();
                viewMapView.loadMap(rmLocation.getBuildID(), rmLocation.getFloor());
            }

            if (!isStartedDefNavi) {
                if (defTo != null && layerRoute != null) {
                    try {
                        // A clone is used so defTo can be cleared; if cloning fails,
                        // isStartedDefNavi stays false and the next fix tries again.
                        to = defTo.clone();
                        planPath(to);
                        isStartedDefNavi = true;
                        defTo = null;
                    } catch (CloneNotSupportedException e) {
                        e.printStackTrace();
                    }
                }
            }

            if (!isToursMode) {
                if (layerRoute != null && layerRoute.isEmpty()) {
                    // Nearby POIs refresh only while no route is shown and at least 10 seconds
                    // after the last refresh or slider move.
                    if ((System.currentTimeMillis() - findTime) > 10 * 1000) {
                        findNearbyPoi(rmLocation.getX(), rmLocation.getY());
                    }
                }
                if (layerRoute != null && layerRoute.isNavigating()) {
                    List<NavigatePoint> points = layerRoute.getNavigateRoutePoints();
                    if (points == null || points.isEmpty()) {
                        // An empty route returns early, which also skips the AR location update
                        // for this fix.
                        return;
                    }
                    // Remaining distance is the sum of the route's segments plus the distance from
                    // the fix, with absolute y, to the first point. For example, points (0,0),
                    // (3,4) and (3,10) give 5 + 6 = 11, and a fix at (0,-2) adds 2 for a total of
                    // 13.
                    float d = 0;
                    for (int i = 0; i < points.size() - 1; i++) {
                        d += RMathUtils.distance(points.get(i).getX(), points.get(i).getY(), points.get(i + 1).getX(),
                                points.get(i + 1).getY());
                    }
                    d += RMathUtils.distance(rmLocation.getX(), Math.abs(rmLocation.getY()), points.get(0).getX(),
                            points.get(0).getY());
                    updateTime(d);
                }
            } else {
                // While no route is active, every fix re-plans to the current tour stop; after the
                // tour list is cleared, touring does nothing.
                if (layerRoute != null && !layerRoute.isNavigating()) {
                    touring(); //在该条件下启动touring导航
                }
            }
            // Every accepted fix reaches the AR layer unless the navigation branch returned early
            // above.
            layoutAr.updateLocation(rmLocation);
        } else {
            // The failure message appears only once a map is loaded, and the next successful fix
            // hides it.
            if (viewMapView.isLoadOver()) {
                locing = true;
                layoutLoading.setVisibility(View.VISIBLE);
                viewLoading.setText(R.string.ar_string_detecting_position);
            }
        }
    }

    /**
     * 查找周边POI用于显示
     */
    private void findNearbyPoi(float x, float y) {
        // The search runs through RMAsyncTask: x and y reach onCallBackStart as boxed Floats, and
        // the POIs found in the radius ring come back in onCallBackFinish.
        new RMAsyncTask(new RMCallBack() {
            @Override
            public List<POI> onCallBackStart(Object... objects) {
                if (viewMapView == null) {
                    return null;
                } else {
                    // The inner radius is endRadius - 30, so the default radius of 30 searches
                    // from 0 and a slider value of 100 searches from 70 to 100.
                    return viewMapView.findPOIsInScope(endRadius - 30, endRadius, new Location((Float) objects[0], (Float) objects[1]));
                }
            }

            @Override
            public void onCallBackFinish(Object o) {
                List<POI> pois = (List<POI>) o;
                if (pois != null && !pois.isEmpty()) {
                    // For the two buildings in the logo table, POIs matching any logo entry by
                    // number, building and floor are removed through the iterator before display.
                    if (defBuildId.equals("860100010020300001") || defBuildId.equals("862200050030300012")) {
                        Iterator<POI> it = pois.iterator();
                        while (it.hasNext()) {
                            POI p = it.next();
                            for (LogoPOI pp : defArit) {
                                if (p.getPoiNO() == pp.getPoiNO() && p.getBuildId().equals(pp.getBuildId()) && p.getFloor().equals(pp.getFloor())) {
                                    it.remove();
                                    Log.e("======", p + "已经移除");
                                }
                            }
                        }
                    }
                    layoutAr.setAroundPois(pois);
                    // findTime is updated only on a non-empty result, so an empty search lets the
                    // next fix search again.
                    findTime = System.currentTimeMillis();
                }
            }
        }).run(x, y);
    }

    /**
     * Set to false when a route is planned and to true by clearPath.
     */
    boolean isClose = true;

    //显示选择蓝牙Dialog
    public void showBluetoothDialog() {
        // Shown from onCreate when Bluetooth is off. The positive button opens the system
        // Bluetooth settings in a new task, failures to start them are logged, and both buttons
        // dismiss the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.Theme_AppCompat_Light_Dialog_Alert_Self);
        builder.setTitle(R.string.ar_string_tips);
        builder.setMessage(R.string.ar_string_message);
        builder.setPositiveButton(R.string.ar_string_open, new DialogInterface.OnClickListener() {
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
        builder.setNegativeButton(R.string.ar_string_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog d = builder.create();
        d.show();
    }


    @Override
    public void onBackPressed() {
        // Back does not call super; exit returns RESULT_OK with the building, floor and route
        // ends, then finishes.
        exit();
    }

    /**
     * Static with a weak reference so queued messages do not keep the activity alive; a message
     * that arrives after the activity is collected is ignored.
     */
    static class WRHandler extends Handler {
        WeakReference<ArHomeActivity> mWeakReference;

        WRHandler(ArHomeActivity activity) {
            mWeakReference = new WeakReference<ArHomeActivity>(activity);
        }

        @Override
        public void handleMessage(Message message) {
            ArHomeActivity activity = mWeakReference.get();
            if (activity != null) {
                // Only what == 100 is handled: arg1 holds the code, each known code gets its own
                // log line, and codes 903 and 301 also read a String from obj.
                if (message.what == 100) {// 获取SDK进度码
                    int code = message.arg1;
                    Log.e("rtmap", "SDK进度码" + code);
                    if (code == 1) {//开始加载
                        Log.e("rtmap", "开始加载");
                    } else if (code == 903) {
                        String checkstatu = (String) message.obj;
                        Log.e("rtmap", "校验结果：" + checkstatu);
                    } else if (code == 904) {
                        Log.e("rtmap", "地图下载成功");
                    } else if (code == 905) {//地图下载失败
                        Log.e("rtmap", "地图下载失败");
                    } else if (code == 906) {
                        Log.e("rtmap", "地图更新成功");
                    } else if (code == 907) {
                        Log.e("rtmap", "地图更新失败");
                    } else if (code == 301) {
                        String s = (String) message.obj;
                        Log.e("rtmap", "License 校验 " + (String) message.obj);
                    } else if (code == 2) {
                        Log.e("rtmap", "地图加载完成");
                    }
                }
            }
        }
    }
}
