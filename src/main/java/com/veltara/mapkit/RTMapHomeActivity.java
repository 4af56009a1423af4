/*
 * Runs the indoor map screen: it loads a building floor into the map view, tracks the device
 * location, and lets the user choose a start and an end point and plan a route between them. After
 * permissions are granted, init reads the intent, builds the map and its layers, and fetches the
 * floor list and tour data. Location fixes, POI taps, search results and button clicks all set the
 * shared from and to fields, then post NAV to naviHandler, which draws both markers and plans the
 * route. When a floor load is needed first, the work is queued in flags that onMapLoadOver runs
 * once the load ends.
 */
package com.veltara.mapkit;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.anthonycr.grant.PermissionsManager;
import com.anthonycr.grant.PermissionsResultAction;
import com.veltara.mapkit.api.Api;
import com.veltara.mapkit.api.ToursCallBack;
import com.veltara.mapkit.api.ToursData;
import com.veltara.mapkit.model.PoiArray;
import com.veltara.mapkit.view.BottomWheelFragment;
import com.veltara.mapkit.view.CompassView;
import com.veltara.mapkit.view.MyScrollerView;
import com.veltara.mapkit.view.loopview.OnBottomDialogClickListner;
import com.veltara.mapkit.view.loopview.OnStringItemListener;
import com.jalbemex.common.model.BuildingInfo;
import com.jalbemex.common.model.Floor;
import com.jalbemex.common.model.POI;
import com.jalbemex.common.model.RMLocation;
import com.jalbemex.core.XunluMap;
import com.jalbemex.core.model.Location;
import com.jalbemex.core.model.NavigatePoint;
import com.jalbemex.core.model.RMBuildDetail;
import com.jalbemex.core.utils.BitmapUtils;
import com.jalbemex.core.utils.Handlerlist;
import com.jalbemex.core.utils.Utils;
import com.jalbemex.frm.nmap.MapView;
import com.jalbemex.frm.nmap.MarkerLayer;
import com.jalbemex.frm.nmap.RouteLayer;
import com.jalbemex.frm.nmap.entry.Marker;
import com.jalbemex.frm.nmap.entry.RouteNode;
import com.jalbemex.frm.nmap.ifs.OnGuidePathPlanCallBack;
import com.jalbemex.frm.nmap.ifs.OnMapLoadCallBack;
import com.jalbemex.frm.nmap.ifs.OnMapModeChangedCallBack;
import com.jalbemex.frm.nmap.ifs.OnMapStatusChangedCallBack;
import com.jalbemex.frm.nmap.ifs.OnMapTouchCallBack;
import com.jalbemex.frm.nmap.ifs.OnPoiSelectedCallBack;
import com.jalbemex.location.LocationApp;
import com.jalbemex.location.utils.RMLocationListener;
import com.jalbemex.net.RMBuildDetailUtil;
import com.solrotro.libnar.ArHomeActivity;
import com.solrotro.libnar.TipsToast;
import com.solrotro.libnar.entity.TourPOI;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 *  地图展示
 *
 */
public class RTMapHomeActivity extends AppCompatActivity implements RMLocationListener, View.OnClickListener {
    /**
     * Request code for both SelectPoiActivity and ASearchActivity, so onActivityResult tells their
     * results apart by the extras returned and by mode, not by the code.
     */
    private static final int REQ_CODE_SEARCH = 101;
    /**
     * Request code for the AR page opened by the AR navigation button; its result can hand back a
     * start and end pair or end the current route.
     */
    private static final int REQ_CODE_AR = 102;
    /**
     * Message code that makes naviHandler redraw the start and end markers and, when both points
     * are set, start route planning.
     */
    private static final int NAV = 201;
    private MapView mvMap;//地图
    private Bitmap mToBitmap, mFromBitmap, mPoiBitmap, mLocBitmap;//图标
    private TextView tvFloor;//楼层选择
    private MyScrollerView slNavi;//导航信息展示
    private TextView tvPoiName;
    private TextView tvNaviStart;
    private TextView tvNaviEnd;
    private CompassView cvCompass;
    private RelativeLayout rlCloseBottom;
    private ImageView ivSwitch;//起点终点切换
    private LinearLayout llNaviGo;//导航
    private LinearLayout llNavOnGo;
    /**
     * from and to are the route ends; here is the latest location as a POI; selected is the POI
     * last tapped, searched or picked. stopPlan and stopNav clear from and to, and startNav clears
     * selected.
     */
    private POI from, to, here, selected;
    private MarkerLayer mFTMarkerLayer;
    private MarkerLayer mPOIsLayer;
    private Marker mFromMarker, mToMarker;
    private ImageView ivGoback;
    private TextView tvTitle;
    /**
     * Replaced by the intent extra in getIntentData and by the map's current building after each
     * load, so it always names the building shown or being loaded.
     */
    private String buildId = "";
    /**
     * Floor code handed to mvMap.loadMap. onMapLoadOver overwrites it with the floor the map
     * actually loaded.
     */
    private String floor = "";//地上1层，地下 B1
    /**
     * Keeps the floor text the caller passed in, so getFloorList can match it against either the
     * name or the alias of each floor.
     */
    private String oldFloor = "";//F1  1楼
    private String shopName;
    private TextView tvSearch;
    /**
     * True once the user has chosen a start point themselves. While it is false, each location fix
     * resets from to the current position, and the AR navigation button is allowed.
     */
    private boolean isStart = false;
    private ImageView ivLoc;
    private RouteLayer mRouterLayer;
    private RelativeLayout rlLoading;
    private TextView tvLoading;
    /**
     * Alias of the current floor, looked up from mFloorlist by floor name. It is shown in tvFloor
     * only when isShowAlias is true.
     */
    private static String floorAlias = "";
    private List<Floor> mFloorlist = new ArrayList<>();
    /**
     * Also decides whether mFloorlist goes out as the floorAlias extra to the search, picker and
     * AR pages.
     */
    private boolean isShowAlias = false;//设置为false，使用楼层名，设置为true，使用楼层别名
    private TextView tvNaviAr;
    /**
     * A Handler built with no Looper binds to the thread that creates the activity, so NAV work
     * posted from click and result callbacks runs later on that same thread.
     */
    private Handler naviHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Markers are drawn even if only one end is known; planning starts only once both ends
            // are set.
            if (msg.what == NAV) {
                addStartPoi();
                addEndPoi();
                if (from != null && to != null) {
                    startNav();
                }
            }else if(msg.what==100){
                //SDK配置回调
                int errorCode=msg.arg1;
                // Code 100 carries an SDK progress code in arg1, with a text in obj for 903; every
                // branch below only logs and changes no state.
                Log.e("prtmap","SDK进度码"+errorCode);
                if(errorCode==1){//开始加载
                    Log.e("prtmap","开始加载");
                }else if(errorCode==903){
                    //校验结果回调
                    String err=(String)msg.obj;
                    Log.e("prtmap","校验结果："+err);
                }else if(errorCode==904){
                    //地图包下载结果回调
                    Log.e("prtmap","地图下载成功");
                }else if(errorCode==905){
                    Log.e("prtmap","地图下载失败");
                }else if(errorCode==906){
                    Log.e("prtmap","地图更新成功");
                }else if(errorCode==907){
                    Log.e("prtmap","地图更新失败");
                }else if(errorCode==2){
                    //加载成功
                    Log.e("prtmap","地图加载完成");
                }else if(errorCode==902){
                    //网络失败
                    Log.e("prtmap","网络问题");
                }
            }
        }
    };
    /**
     * Starts as a timestamp string and is replaced in init with the value from Utils.getMac.
     */
    private static String userId = "" + System.currentTimeMillis();
    /**
     * Set to 300 when the start picker opens and 301 when the end picker opens. Results and map
     * taps then read it to decide whether a chosen POI becomes from or to.
     */
    private int mode;
    private ImageView ivAr, ivTour;
    /**
     * Tour POIs from the last tours fetch. A non-empty list lets the tour button open the AR page
     * at once, without fetching again.
     */
    private ArrayList<TourPOI> tourPOIS = new ArrayList<>();
    /**
     * Holiday value parsed from a successful tours fetch. The initial -1 marks that no fetch has
     * succeeded, which loadTourPaths checks before it skips a fetch.
     */
    private int festival = -1;

    /**
     * Floor-picker sheet, added hidden by spinner and shown or hidden by showDialog and
     * missDialog.
     */
    private BottomWheelFragment mWheelFragment;

    /**
     * Runs on every return to the screen. The AR and tour buttons stay only for the building IDs
     * listed here, and the AR list matches the one replanBook uses for the AR navigation button.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // While buildId is still empty (before init has run), nothing is hidden.
        if(!TextUtils.isEmpty(buildId)){
            //可以在这里根据业务需要去控制
            if(!buildId.equals("862200050030300012") && !buildId.equals("861900020020300011") && !buildId.equals("860100010040500017") && !buildId.equals("861400010010300025")){
                // Buildings without AR also lose map tilting.
                if(ivAr!=null){
                    ivAr.setVisibility(View.GONE);
                    // the button's word stands beside it in its frame and goes with it
                    ((View) ivAr.getParent()).setVisibility(View.GONE);
                }
                if(mvMap!=null){
                    mvMap.setPitchable(false);
                }
            }

            // The tour entry is kept for a single building, narrower than the AR list above.
            if (!buildId.equals("862200050030300012")) {
                if(ivTour!=null){
                    ivTour.setVisibility(View.GONE);
                    ((View) ivTour.getParent()).setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * The location listener is live only between onStart and onStop, so no fixes arrive while the
     * screen is hidden.
     */
    @Override
    protected void onStart() {
        super.onStart();
        LocationApp.getInstance().registerLocationListener(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        LocationApp.getInstance().unRegisterLocationListener(this);
    }

    /**
     * init runs only from the permission callbacks, so no view is looked up and no map is built
     * until all four permissions are held.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_home_lay);
        // Both callbacks check the full permission set again: a denial of one permission still
        // reaches init if all four end up granted, and otherwise the screen stays without a map.
        PermissionsManager.getInstance().requestPermissionsIfNecessaryForResult(this, new String[]{
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION
        }, new PermissionsResultAction() {
            @Override
            public void onGranted() {
                if(PermissionsManager.hasAllPermissions(RTMapHomeActivity.this, new String[]{
                        Manifest.permission.READ_PHONE_STATE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.ACCESS_FINE_LOCATION
                })){
                    init();
                }
            }

            @Override
            public void onDenied(String permission) {
                if(PermissionsManager.hasAllPermissions(RTMapHomeActivity.this, new String[]{
                        Manifest.permission.READ_PHONE_STATE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.ACCESS_FINE_LOCATION
                })){
                    init();
                }
            }
        });
    }

    /**
     * Forwards the system result so that PermissionsManager can call the PermissionsResultAction
     * passed in onCreate.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        PermissionsManager.getInstance().notifyPermissionsChange(permissions, grantResults);
    }

    /**
     * Order matters: the intent is read first, because an empty building ID ends the activity
     * before any view is touched. Bitmaps are loaded before initMap, which uses the location icon.
     * The map view exists before getFloorList, whose callback loads maps.
     */
    private void init() {
        getIntentData();
        if (TextUtils.isEmpty(buildId)) {
            TipsToast.showTips(this, R.drawable.ic_tips_error, "建筑物ID为空");
            finish();
            return;
        }
        userId = Utils.getMac(this);
        mvMap = findViewById(R.id.mv_map);
        tvFloor = findViewById(R.id.tv_floor);
        tvPoiName = findViewById(R.id.tv_poi_name);
        tvTitle = findViewById(R.id.tv_title);
        tvLoading = findViewById(R.id.v_loading);
        cvCompass = findViewById(R.id.cv_compass);
        cvCompass.setOnClickListener(this);
        slNavi = findViewById(R.id.sv_navi);
        slNavi.setOnClickListener(this);
        llStartEnd = findViewById(R.id.ll_start_end);
        llNaviGo = findViewById(R.id.ll_navi_go);
        llNaviGo.setOnClickListener(this);
        llNavOnGo = findViewById(R.id.ll_navi_on);
        llNavOnGo.setOnClickListener(this);
        rlCloseBottom = findViewById(R.id.rl_close_bottom);
        rlCloseBottom.setOnClickListener(this);
        tvNaviStart = findViewById(R.id.tv_nav_start);
        tvNaviStart.setOnClickListener(this);
        tvNaviCancel = findViewById(R.id.tv_navi_cancel);
        tvNaviCancel.setOnClickListener(this);
        tvNaviEnd = findViewById(R.id.tv_nav_end);
        tvNaviEnd.setOnClickListener(this);
        tvSearch = findViewById(R.id.tv_search);
        tvSearch.setOnClickListener(this);
        ivGoback = findViewById(R.id.iv_goback);
        ivGoback.setOnClickListener(this);
        ivSwitch = findViewById(R.id.iv_switch);
        ivSwitch.setOnClickListener(this);
        ivLoc = findViewById(R.id.iv_loc);
        ivLoc.setOnClickListener(this);
        ivFloorSel = findViewById(R.id.tv_floor_sel);
        ivFloorSel.setOnClickListener(this);
        ivAr = findViewById(R.id.iv_ar);
        ivAr.setOnClickListener(this);
        ivTour = findViewById(R.id.iv_tour);
        ivTour.setOnClickListener(this);
        tvNaviAr = findViewById(R.id.tv_navi_ar);
        tvNaviAr.setOnClickListener(this);
        rlLoading = findViewById(R.id.rl_loading);
        rlLoading.setOnClickListener(this);
        // The compass draws an asset icon and, when tapped, resets the map's rotation and tilt.
        cvCompass.setIcon(BitmapUtils.loadBitmapFromAsset(this, "ic_compass.png"));
        initBitmap();
        initMap();
        // Creates the floor-picker fragment here, because the floor button's handler uses
        // mWheelFragment right away.
        spinner();
        // Prefetches tours for the whole building with no floor or location, so the tour and AR
        // buttons can often skip a network call.
        loadToursData();
        getFloorList();
        // Only warns when Bluetooth is off; the rest of init has already run.
        if (!Utils.isBluetoothEnable()) {
            showBluetoothDialog();
        }
    }

    /**
     * Missing extras come back as null, and every later check on them goes through
     * TextUtils.isEmpty.
     */
    private void getIntentData(){
        buildId = getIntent().getStringExtra("buildingId");
        floor = getIntent().getStringExtra("floor");
        // A caller's floor is parked in oldFloor and the load starts on F1. For example, extra
        // "B1" loads F1 first; getFloorList then finds the floor whose name or alias is "B1" and
        // loads it. If no floor matches, F1 stays.
        if (!TextUtils.isEmpty(floor)) {
            oldFloor = floor;
            floor = "F1";
        }
        shopName = getIntent().getStringExtra("shopName");
        // A POI passed in as the end point makes initMap start navigation toward it right away.
        to = (POI) getIntent().getSerializableExtra("endpoi");
        isShowAlias = getIntent().getBooleanExtra("isShowAlias", false);
    }

    private void initBitmap() {
        mToBitmap = BitmapUtils.loadBitmapFromAsset(this, "ic_zhongdian.png");
        mFromBitmap = BitmapUtils.loadBitmapFromAsset(this, "ic_qidian.png");
        mPoiBitmap = BitmapUtils.loadBitmapFromAsset(this, "ic_normal_l.png");
        mLocBitmap = BitmapUtils.loadBitmapFromAsset(this, "ic_my_loc.png");
    }

    /**
     * Fetches building details asynchronously. The callback sets the title and floor list and
     * loads the chosen floor; nothing is loaded when the list is empty.
     */
    private void getFloorList() {
        RMBuildDetailUtil.requestBuildDetail(buildId, new RMBuildDetailUtil.OnGetBuildDetailListener() {
            @Override
            public void onFinished(RMBuildDetail rmBuild) {
                BuildingInfo build = rmBuild.getBuild();
                if (build != null) {
                    tvTitle.setText(build.getBuildName());
                    mFloorlist = build.getFloorlist();
                    // With no floor from the caller, the first listed floor is used.
                    if (mFloorlist != null && mFloorlist.size() > 0) {
                        if (TextUtils.isEmpty(floor)) {
                            floor = mFloorlist.get(0).getFloor();
                            floorAlias = mFloorlist.get(0).getFloorAlias();
                            loadMaps();
                        } else {
                            for (Floor f : mFloorlist) {
                                // Matches by alias or name and stops at the first hit. A floor
                                // whose name equals oldFloor is loaded again even if it is already
                                // shown.
                                if (f.getFloorAlias().equals(oldFloor) || f.getFloor().equals(oldFloor)) {
                                    floor = f.getFloor();
                                    floorAlias = f.getFloorAlias();
                                    loadMaps();
                                    break;
                                }
                            }
                        }
                    }
                } else {
                    TipsToast.showTips(RTMapHomeActivity.this, R.drawable.ic_tips_error, "没有获取到建筑物详细信息");
                }
            }
        });
    }

    /**
     * Sets up the map, its marker and route layers, and every map callback before the first
     * loadMaps, so that no load event is missed.
     */
    private void initMap() {
        //消息处理器
        Handlerlist.getInstance().register(naviHandler);
        //地图加载
        XunluMap.getInstance().init(this);

        // The handler is registered here and removed in onDestroy.
        mvMap.setLocationMode(2);
        mvMap.setShowCompass(false);
        mvMap.setShowScale(false);
        mvMap.setShowLogo(false);
        mvMap.setLocationIcon(mLocBitmap);
        if (buildId.equals("861400010010300025")) {
            mvMap.setDiySkin("legend_cq_laifushi.json");
        }
        // Two marker layers: mPOIsLayer holds search and shop markers and is cleared whenever a
        // route is planned; mFTMarkerLayer holds only the start and end markers.
        mPOIsLayer = new MarkerLayer(mvMap);
        mFTMarkerLayer = new MarkerLayer(mvMap);
        mRouterLayer = mvMap.getRouterLayer();
        // Route planning reports through these callbacks; planGuide starts it, and success or
        // error hides the loading overlay.
        mRouterLayer.setOnGuidePathPlanCallBack(new OnGuidePathPlanCallBack() {
            @Override
            public void onGuidePathPlanBegin() {
                showLoading("规划路径...");
            }

            @Override
            public void onGuidePathPlanSuccess(float distance, List<NavigatePoint> navigatePointlist, List<RouteNode> locations, boolean hasleader) {
                // A planned route replaces any search markers on the map.
                dismissLoading();
                if (mPOIsLayer != null && !mPOIsLayer.isEmpty()) {
                    mPOIsLayer.clearLayer();
                }
                // replanBook runs only when the planner reports hasleader as false.
                if (hasleader == false) {//是否有引导点，
                    replanBook();
                }
            }

            @Override
            public void onGuidePathReplan() {
            }

            @Override
            public void onGuidePathPlanError(String s) {
                dismissLoading();
                TipsToast.showTips(RTMapHomeActivity.this, R.drawable.ic_tips_error, "规划失败");
            }
        });
        // Map load progress drives the loading overlay, from "0%" up to the rounded percentage
        // reported.
        mvMap.setOnMapLoadCallBack(new OnMapLoadCallBack() {
            @Override
            public void onMapLoadBegin() {
                showLoading("Loading... 0%");
            }

            @Override
            public void onMapLoaded(float progress) {
                updateTips("Loading... " + Math.round(progress) + "%");
            }

            @Override
            public void onMapLoadOver() {
                dismissLoading();
                if (mvMap == null) {
                    return;
                }
                // The map's own building and floor win over whatever was requested, keeping the
                // fields in step with what is shown.
                buildId = mvMap.getCurrentBuildId();
                floor = mvMap.getCurrentFloor();
                updateFloor();
                // Centring runs in order: shop match, then selected, then from or to, then the
                // queued locate. The last applicable move wins; if a shop matches and from lies on
                // this floor, the view ends on from.
                if (!TextUtils.isEmpty(shopName)) {
                    List<POI> pois = mvMap.findPoisByName(shopName, true);
                    if (pois.size() > 0) {
                        POI poi = pois.get(0);
                        mPOIsLayer.clearLayer();
                        mPOIsLayer.addMarker(new Marker(poi, mPoiBitmap));
                        mvMap.moveToCenter(poi.getX(), poi.getY());
                    }

                }
                if (selected != null) {
                    if (selected.getFloor().equals(floor)) {
                        mvMap.moveToCenter(selected.getX(), selected.getY());
                    }
                }

                if (from != null && from.getFloor().equals(floor)) {
                    mvMap.moveToCenter(from.getX(), from.getY());
                } else if (to != null && to.getFloor().equals(floor)) {
                    mvMap.moveToCenter(to.getX(), to.getY());
                }
                // Route planning queued by startNav runs here, once the start point's floor has
                // loaded, and the flag is cleared first so it runs only once.
                if (doPlanGuideWhenLoadOver) {
                    doPlanGuideWhenLoadOver = false;
                    planGuide();
                }
                // The locate button loaded the fix's floor: the view is centred on the fix.
                if (locateWhenLoadOver != null) {
                    mvMap.moveToCenter(locateWhenLoadOver);
                    locateWhenLoadOver = null;
                }
            }

            @Override
            public void onMapLoadError(String msg) {
                dismissLoading();
                TipsToast.showTips(RTMapHomeActivity.this, R.drawable.ic_tips_error, "地图加载失败" + msg);
            }
        });
        // Touch and mode-change callbacks are set but do nothing.
        mvMap.setOnMapTouchCallBack(new OnMapTouchCallBack() {
            @Override
            public void OnMapTouch(MotionEvent motionEvent) {
            }
        });
        mvMap.setOnMapModeChangedCallBack(new OnMapModeChangedCallBack() {
            @Override
            public void onMapModeChanged() {

            }
        });
        // Keeps the compass needle in step with the map's rotation.
        mvMap.setOnMapStatusChangedCallBack(new OnMapStatusChangedCallBack() {
            @Override
            public void onMapStatusChanged(float scale, float rotation, float overlook) {
                if (cvCompass != null) {
                    cvCompass.setAngle(rotation);
                }
            }
        });

        // A tap goes one of three ways: a pending pick becomes start or end; an active route
        // ignores it; otherwise it opens or closes the POI panel.
        mvMap.setOnPoiSelectedCallBack(new OnPoiSelectedCallBack() {
            @Override
            public void onPoiSelected(POI poi, Location location) {
                // pickPoi is set only by a "show_map" search result. The tap is then used once, as
                // from for mode 300 and as to otherwise, and the flag is cleared.
                if (poi != null && pickPoi) {
                    selected = poi;
                    if (mode == 300) {
                        from = selected;
                        isStart = true;
                    } else {
                        to = selected;
                    }
                    pickPoi = false;
                    if (naviHandler != null) {
                        naviHandler.sendEmptyMessage(NAV);
                    }
                    return;
                } else if (mRouterLayer != null && mRouterLayer.hasData()) {//有导航信息，不处理
                    // With a route on the map, taps neither open nor close the POI panel.
                    return;
                }
                // A tap on empty map (null POI) closes the panel and brings back the search box.
                if (poi != null) {
                    selected = poi;
                    tvPoiName.setText(poi.getName() == null ? "" : poi.getName());
                    slNavi.showNavi();
                    llStartEnd.setVisibility(View.VISIBLE);
                    if (tvNaviCancel.getVisibility() == View.GONE) {
                        tvNaviCancel.setVisibility(View.VISIBLE);
                    }
                    tvSearch.setVisibility(View.GONE);
                } else {
                    slNavi.closeNavi();
                    llStartEnd.setVisibility(View.GONE);
                    tvNaviCancel.setVisibility(View.GONE);
                    tvSearch.setVisibility(View.VISIBLE);
                }
            }
        });
        // Loads the intent floor; this is skipped when buildId or floor is empty, and getFloorList
        // then supplies the floor.
        loadMaps();
        // The location service is started only after the map and its callbacks exist, since fixes
        // center or reload the map.
        LocationApp.getInstance().init(this);
        LocationApp.getInstance().start();
        LocationApp.getInstance().setPersistentMotionDisable();
        //有终点时自动进行导航
        if (to != null) {
            // An end point on another floor switches the load to its building and floor first; the
            // NAV message then draws the marker and plans once from is known.
            if (!to.getFloor().equals(mvMap.getCurrentFloor())) {
                buildId = to.getBuildId();
                floor = to.getFloor();
                loadMaps();
            }
            mvMap.moveToCenter(new Location(to.getX(), to.getY()));
            if (naviHandler != null) {
                naviHandler.sendEmptyMessage(NAV);
            }
        }
    }

    /**
     * On a fetch with error code 0, the cache is refilled and festival is set; on any other code
     * the cache is left empty and festival keeps its value.
     */
    private void loadToursData() {
        Api.fetchTours(buildId, null, null, new ToursCallBack() {
            @Override
            public void onFetched(ToursData data) {
                tourPOIS.clear();
                if (data.getError_code() == 0) {
                    festival = Integer.parseInt(data.getHoliday());
                    if (data.getPointlist() != null && data.getPointlist().size() > 0) {
                        tourPOIS.addAll(data.getPointlist());
                    }
                }
            }
        });
    }

    /**
     * The overlay stays visible until dismissLoading; its click branch in onClick does nothing, so
     * taps do not reach the views under it.
     */
    private void showLoading(String s) {//正在加载中
        if (rlLoading != null) {
            rlLoading.setVisibility(View.VISIBLE);
        }
        if (tvLoading != null) {
            tvLoading.setText("" + s);
        }
    }

    /**
     * Changes only the text and does not make the overlay visible.
     */
    private void updateTips(String s) {//更新加载百分比
        if (tvLoading != null) {
            tvLoading.setText("" + s);
        }
    }

    private void dismissLoading() {//取消加载
        if (rlLoading != null) {
            rlLoading.setVisibility(View.GONE);
        }
        if (tvLoading != null) {
            tvLoading.setText("");
        }
    }

    /**
     * When aliases are on, floorAlias is refreshed from mFloorlist first; the loop does not break,
     * so the last entry with a matching name sets it. The load is skipped unless both the building
     * and the floor are known.
     */
    private void loadMaps() {
        if (isShowAlias) {
            if (!TextUtils.isEmpty(floor) && mFloorlist.size() > 0) {
                for (int i = 0; i < mFloorlist.size(); i++) {
                    if (mFloorlist.get(i).getFloor().equals(floor)) {
                        floorAlias = mFloorlist.get(i).getFloorAlias();
                    }
                }
            }
        }
        if (!TextUtils.isEmpty(buildId) && !TextUtils.isEmpty(floor)) {
            mvMap.loadMap(buildId, floor);
        }
    }

    /**
     * tvFloor is written only while it is visible. It shows the alias when isShowAlias is true and
     * the floor code otherwise.
     */
    private void updateFloor() {
        if (isShowAlias) {
            if (!TextUtils.isEmpty(floor) && mFloorlist.size() > 0) {
                for (int i = 0; i < mFloorlist.size(); i++) {
                    if (mFloorlist.get(i).getFloor().equals(floor)) {
                        floorAlias = mFloorlist.get(i).getFloorAlias();
                    }
                }
            }
            if (tvFloor != null && tvFloor.getVisibility() == View.VISIBLE) {
                tvFloor.setText(floorAlias);
            }

        } else {
            if (tvFloor != null && tvFloor.getVisibility() == View.VISIBLE) {
                tvFloor.setText(floor);
            }
        }
    }

    /**
     * toTouring picks the tour button (true) or the AR button (false). Both need a current
     * location in this building; without one, a toast is shown and nothing opens.
     */
    private void loadTourPaths(final boolean toTouring) {
        if (mRMLocation == null) {
            TipsToast.showTips(this, R.drawable.ic_tips_error, "当前无法定位");
            return;
        }

        if (toTouring) {
            // A non-empty cache opens the tour at once, passing the cached POIs and a festival of
            // 0 when none was fetched.
            if (!tourPOIS.isEmpty()) {
                try {
                    final Intent intent = new Intent(this, ArHomeActivity.class);
                    intent.putExtra("buildId", buildId);
                    intent.putExtra("floor", floor);
                    if (isShowAlias) {
                        intent.putExtra("floorAlias", (Serializable) mFloorlist);
                    }
                    intent.putParcelableArrayListExtra("tourPois", tourPOIS);
                    intent.putExtra("festival", festival >= 0 ? festival : 0);
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    TipsToast.showTips(this, R.drawable.ic_tips_error, "未找到页面！");
                    e.printStackTrace();
                }
                return;
            } else {
                // An empty cache falls through to the fetch below, with the overlay showing until
                // the callback runs.
                showLoading("获取观光路线...");
            }
        }
        // A festival value of 0 or more means a successful fetch has already run, so the AR button
        // opens the AR page without asking again. The tour button with no tour POIs cached asks
        // again.
        if (!toTouring && festival >= 0) {
            try {
                final Intent intent = new Intent(this, ArHomeActivity.class);
                intent.putExtra("buildId", buildId);
                intent.putExtra("floor", floor);
                if (isShowAlias) {
                    intent.putExtra("floorAlias", (Serializable) mFloorlist);
                }
                intent.putExtra("festival", festival >= 0 ? festival : 0);
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                TipsToast.showTips(this, R.drawable.ic_tips_error, "未找到页面！");
                e.printStackTrace();
            }
            return;
        }
        // This fetch sends the current floor and location, unlike the building-wide prefetch in
        // loadToursData.
        Api.fetchTours(buildId, floor, new Location(mRMLocation.getX(), mRMLocation.getY()), new ToursCallBack() {
            @Override
            public void onFetched(ToursData data) {
                dismissLoading();
                if (data.getError_code() == 0) {
                    // On success, the AR page is opened with the holiday, and with the tours for
                    // the tour button. On failure, the AR page is opened only for the AR button,
                    // without tour data.
                    try {
                        // festival is updated before any intent is built, so later AR button taps
                        // skip the fetch even when this tour launch stops below.
                        festival = Integer.parseInt(data.getHoliday());
                        final Intent intent = new Intent(RTMapHomeActivity.this, ArHomeActivity.class);
                        intent.putExtra("buildId", buildId);
                        intent.putExtra("floor", floor);
                        if (isShowAlias) {
                            intent.putExtra("floorAlias", (Serializable) mFloorlist);
                        }
                        if (toTouring) {
                            // An empty tour list shows a toast and opens nothing, but festival has
                            // already been set.
                            if (data.getPointlist() == null || data.getPointlist().size() <= 0) {
                                TipsToast.showTips(RTMapHomeActivity.this, R.drawable.ic_tips_error, "数据有误！");
                                return;
                            }
                            // Adds to the cache without clearing it, and the intent carries this
                            // response's list.
                            tourPOIS.addAll(data.getPointlist());
                            intent.putParcelableArrayListExtra("tourPois", data.getPointlist());
                        }
                        intent.putExtra("festival", festival);
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        TipsToast.showTips(RTMapHomeActivity.this, R.drawable.ic_tips_error, "未找到页面！");
                        e.printStackTrace();
                    }

                } else {
                    // After a failed fetch, the tour button opens nothing; the AR button still
                    // opens the AR page, without a festival extra.
                    if (!toTouring) {
                        try {
                            final Intent intent = new Intent(RTMapHomeActivity.this, ArHomeActivity.class);
                            intent.putExtra("buildId", buildId);
                            intent.putExtra("floor", floor);
                            if (isShowAlias) {
                                intent.putExtra("floorAlias", (Serializable) mFloorlist);
                            }
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            TipsToast.showTips(RTMapHomeActivity.this, R.drawable.ic_tips_error, "未找到页面！");
                            e.printStackTrace();
                        }
                    }

                }
            }
        });
    }

    /**
     * Set false on the first fix that arrives after the map has loaded; until then, fixes neither
     * center nor switch floors.
     */
    private boolean isFirstLoc = true;
    /**
     * Set by startNav when the start point's floor must be loaded first; onMapLoadOver plans the
     * route and clears it.
     */
    private boolean doPlanGuideWhenLoadOver = false;
    /**
     * Position queued by the locate button when the fix is on a floor not yet shown; onMapLoadOver
     * centres on it and clears it.
     */
    private Location locateWhenLoadOver;
    /**
     * Latest fix for the shown building, or null. A fix from another building clears it, which
     * turns off locate, tours and AR here.
     */
    private RMLocation mRMLocation;
    /**
     * Set by a "show_map" search result; the next POI tap on the map then becomes the start or
     * end.
     */
    private boolean pickPoi = false;
    private TextView tvNaviCancel;
    private ImageView ivFloorSel;
    private LinearLayout llStartEnd;

    /**
     * Fixes with a non-zero error are ignored and leave the previous fix in place.
     */
    @Override
    public void onReceiveLocation(RMLocation rmLocation) {
        if (rmLocation == null) {
            return;
        }
        if (rmLocation.error == 0) {
            // A fix in another building clears the stored fix and stops here, so mRMLocation never
            // points to a different building.
            if (!rmLocation.getBuildID().equals(buildId)) {
                mRMLocation = null;
                return;
            }
            if (isFirstLoc) {
                // Waits for the map to finish loading; the first fix is handled on a later call.
                if (!mvMap.isLoadOver()) {
                    return;
                }
                isFirstLoc = false;
                // The first fix moves the view only when no shop or end point was asked for. On
                // the fix's floor the map centres on it, with y as its absolute value; on another
                // floor that floor is loaded.
                if (TextUtils.isEmpty(shopName) && to == null) {
                    if (rmLocation.getFloor().equals(floor)) {
                        mvMap.moveToCenter(rmLocation.getX(), Math.abs(rmLocation.getY()));
                    } else {
                        floor = rmLocation.getFloor();
                        loadMaps();
                    }
                } else {
                    // When a shop or end point was asked for, the first fix only clears shopName,
                    // so later loads no longer centre on that shop.
                    shopName = null;
                }
            }
            // Checked against the map's loaded building, which can differ from buildId while a
            // load is in progress.
            if (mvMap != null && rmLocation.getBuildID().equals(mvMap.getCurrentBuildId())) {
                mRMLocation = rmLocation;
                mvMap.setMyCurrentLocation(mRMLocation);
                // While the user has not picked a start, from follows each fix as a "my location"
                // POI; the label is written only when its text changes.
                if (!isStart) {
                    here = new POI("我的位置", rmLocation.getBuildID(), 0, rmLocation.getFloor(), rmLocation.getX(), rmLocation.getY());
                    from = here;
                    if (tvNaviStart != null && !from.getName().equals(tvNaviStart.getText().toString())) {
                        tvNaviStart.setText(from.getName());
                        tvNaviStart.setTextColor(Color.BLACK);
                    }
                }
            }
        }
    }

    /**
     * All clickable views share this handler and are told apart by view ID.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.cv_compass) {
            //指南针  重置地图状态
            if (mvMap != null) {
                mvMap.resetMap();
            }
        } else if (id == R.id.rl_loading) {
            // 加载层只拦截点击
        } else if (id == R.id.tv_floor_sel) {
            //楼层选择
            if (slNavi.getVisibility() == View.VISIBLE) {
                // Closes the POI panel so it does not overlap the floor sheet.
                slNavi.closeNavi();
            }
            showDialog();
            // The item listener passed here does nothing; the chosen floor comes back through
            // clickOk, set up in spinner.
            mWheelFragment.setData(mFloorlist, isShowAlias, new OnStringItemListener() {
                @Override
                public void onClick(String name) {

                }
            });
            // Scrolls the wheel to the floor shown, by alias when aliases are on and by floor code
            // otherwise.
            if (mvMap != null) {
                if (isShowAlias) {
                    for (int i = 0; i < mFloorlist.size(); i++) {
                        if (mFloorlist.get(i).getFloor().equals(mvMap.getCurrentFloor())) {
                            mWheelFragment.scrollToPosition(mFloorlist.get(i).getFloorAlias());
                        }
                    }
                } else {
                    mWheelFragment.scrollToPosition(mvMap.getCurrentFloor());
                }

            }
        } else if (id == R.id.sv_navi) {
            //关闭导航信息展示
            if (slNavi.getVisibility() == View.VISIBLE) {
                slNavi.closeNavi();
            }
        } else if (id == R.id.iv_tour) {
            //观光路线
            loadTourPaths(true);
        } else if (id == R.id.iv_ar) {
            //AR指引
            loadTourPaths(false);
        } else if (id == R.id.tv_navi_ar) {
            //AR导航
            if (isStart) {
                // A start picked by the user blocks AR navigation; the toast asks for "my
                // location" if a fix exists, and reports no fix otherwise.
                if (mRMLocation != null) {
                    TipsToast.showTips(RTMapHomeActivity.this, R.drawable.ic_tips_warning, "请把起点设置成『我的位置』，开始AR导航");
                } else {
                    TipsToast.showTips(RTMapHomeActivity.this, R.drawable.ic_tips_error, "当前无法定位");
                }
                return;
            }
            // The end point goes along when known; the AR page's result returns through
            // REQ_CODE_AR.
            Intent intent = new Intent(RTMapHomeActivity.this, ArHomeActivity.class);
            intent.putExtra("buildId", buildId);
            intent.putExtra("floor", floor);
            if (isShowAlias) {
                intent.putExtra("floorAlias", (Serializable) mFloorlist);
            }
            if (to != null) {
                intent.putExtra("end", to);
            }
            startActivityForResult(intent, REQ_CODE_AR);
        } else if (id == R.id.ll_navi_go) {
            //起点选择
            if (!mPOIsLayer.isEmpty()) {
                // Choosing the tapped POI as the start replaces any search markers and turns off
                // the start's tracking of location.
                mPOIsLayer.clearLayer();
            }
            from = selected;
            isStart = true;
            if (naviHandler != null) {
                naviHandler.sendEmptyMessage(NAV);
            }
        } else if (id == R.id.ll_navi_on) {
            //终点选择
            if (!mPOIsLayer.isEmpty()) {
                mPOIsLayer.clearLayer();
            }
            // Choosing the tapped POI as the end keeps from as it is, which may still be the live
            // location.
            to = selected;
            if (naviHandler != null) {
                naviHandler.sendEmptyMessage(NAV);
            }
        } else if (id == R.id.iv_goback) {
            finish();
        } else if (id == R.id.tv_nav_start) {
            //选择起点
            if (slNavi != null) {
                slNavi.closeNavi();
            }
            // mode 300 sets the picker and the later result to choose the start; 301 below does
            // the same for the end.
            mode = 300;
            Intent startPoi = new Intent(this, SelectPoiActivity.class);
            startPoi.putExtra("buildId", buildId);
            if (isShowAlias) {
                startPoi.putExtra("floorAlias", (Serializable) mFloorlist);
            }
            startPoi.putExtra("selectmode", mode);
            startActivityForResult(startPoi, REQ_CODE_SEARCH);
        } else if (id == R.id.tv_nav_end) {
            //终点选择
            if (slNavi != null) {
                slNavi.closeNavi();
            }
            mode = 301;
            Intent endPoi = new Intent(this, SelectPoiActivity.class);
            endPoi.putExtra("buildId", buildId);
            if (isShowAlias) {
                endPoi.putExtra("floorAlias", (Serializable) mFloorlist);
            }
            endPoi.putExtra("selectmode", mode);
            startActivityForResult(endPoi, REQ_CODE_SEARCH);
        } else if (id == R.id.iv_switch) {
            // Marks the start as chosen by hand, whether or not the swap happens, so later fixes
            // no longer replace from.
            isStart = true;//手动切换过起点终点
            // Swaps only when both ends exist; otherwise a toast names the missing end. NAV is
            // posted either way, and startNav returns unless both ends are set.
            if (from != null) {
                if (to != null) {
                    POI tempPoi = from;
                    from = to;
                    to = tempPoi;
                } else {
                    Toast.makeText(RTMapHomeActivity.this, "请选择终点", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(RTMapHomeActivity.this, "请选择起点", Toast.LENGTH_SHORT).show();
            }

            if (naviHandler != null) {
                naviHandler.sendEmptyMessage(NAV);
            }
        } else if (id == R.id.rl_close_bottom) {
            if (slNavi.getVisibility() == View.VISIBLE) {
                slNavi.closeNavi();
            }
        } else if (id == R.id.iv_loc) {
            // The locate button first needs Bluetooth; with it off, the dialog is shown and
            // nothing moves.
            if (!Utils.isBluetoothEnable()) {
                showBluetoothDialog();
                return;
            }
            //我的位置
            if (mRouterLayer != null && mRouterLayer.isNavigating()) {
                // Locating is refused while a route is being navigated or is still shown.
                TipsToast.showTips(RTMapHomeActivity.this, R.drawable.ic_tips_warning, "正在导航模式中");
                return;
            }
            if (mRouterLayer != null && mRouterLayer.hasData()) {
                TipsToast.showTips(RTMapHomeActivity.this, R.drawable.ic_tips_warning, "请结束导航");
                return;
            }
            if (mRMLocation == null) {
                TipsToast.showTips(RTMapHomeActivity.this, R.drawable.ic_tips_warning, "没有定位到位置");
                return;
            }
            // On the fix's floor the view just centres. Otherwise the plan is cleared, the fix's
            // building and floor are loaded, and the move waits in locateWhenLoadOver.
            if (mvMap != null) {
                if (mRMLocation.getBuildID().equals(mvMap.getCurrentBuildId()) && mRMLocation.getFloor().equals(mvMap.getCurrentFloor())) {
                    mvMap.moveToCenter(mRMLocation.getX(), Math.abs(mRMLocation.getY()));
                } else {
                    stopPlan();
                    buildId = mRMLocation.getBuildID();
                    floor = mRMLocation.getFloor();
                    // Copied into oldFloor so that getFloorList, fetched again below, can match
                    // the new floor by name or alias.
                    oldFloor = floor;
                    locateWhenLoadOver = new Location(mRMLocation.getX(), Math.abs(mRMLocation.getY()));
                    loadMaps();
                    tvFloor.setText(floor);
                    getFloorList();
                }
            }
        } else if (id == R.id.tv_search) {
            //搜索
            if (TextUtils.isEmpty(buildId) || TextUtils.isEmpty(floor)) return;
            // Search uses the shared request code; what it returns decides the branch taken in
            // onActivityResult.
            Intent search = new Intent(this, ASearchActivity.class);
            search.putExtra("buildId", buildId);
            search.putExtra("floor", floor);
            if (isShowAlias) {
                search.putExtra("floorAlias", (Serializable) mFloorlist);
            }
            startActivityForResult(search, REQ_CODE_SEARCH);
        } else if (id == R.id.tv_navi_cancel) {
            //取消导航
            if (mRouterLayer != null && mRouterLayer.hasData()) {
                // Route teardown runs only when a route exists; stopPlan below always resets the
                // start and end UI.
                stopNav();
            }
            stopPlan();
        }
    }

    /**
     * Swaps the previous start marker for a new one. Nothing is drawn when from is null, so NAV
     * messages are harmless with only one end set.
     */
    private void addStartPoi() {
        if (from == null) return;
        if (mFromMarker != null) {
            mFTMarkerLayer.removeMarker(mFromMarker);
        }
        mFromMarker = new Marker(from, mFromBitmap);
        mFTMarkerLayer.addMarker(mFromMarker);
        if (tvNaviStart != null) {
            tvNaviStart.setText(from.getName());
            tvNaviStart.setTextColor(ContextCompat.getColor(this, android.R.color.black));
        }
        if (llStartEnd.getVisibility() == View.GONE) {
            llStartEnd.setVisibility(View.VISIBLE);
        }
        if (tvNaviCancel.getVisibility() == View.GONE) {
            tvNaviCancel.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Same pattern as addStartPoi for the end point and its marker.
     */
    private void addEndPoi() {
        if (to == null) return;
        if (mToMarker != null) {
            mFTMarkerLayer.removeMarker(mToMarker);
        }
        mToMarker = new Marker(to, mToBitmap);
        mFTMarkerLayer.addMarker(mToMarker);
        tvNaviEnd.setText(to.getName());
        tvNaviEnd.setTextColor(Color.BLACK);
        if (llStartEnd.getVisibility() == View.GONE) {
            llStartEnd.setVisibility(View.VISIBLE);
        }
        if (tvNaviCancel.getVisibility() == View.GONE) {
            tvNaviCancel.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Clears from, to and both markers and resets the hint labels, but leaves isStart and the
     * route layer as they are. If isStart is false, the next fix sets from to the current location
     * again.
     */
    public void stopPlan() {
        tvNaviAr.setVisibility(View.GONE);
        tvNaviCancel.setVisibility(View.GONE);
        llStartEnd.setVisibility(View.GONE);
        tvSearch.setVisibility(View.VISIBLE);
        slNavi.closeNavi();
        from = to = null;
        mFromMarker = null;
        mToMarker = null;
        if (mFTMarkerLayer != null) {
            mFTMarkerLayer.clearLayer();
        }
        tvNaviStart.setText("请选择起点位置");
        tvNaviEnd.setText("请选择终点位置");
        tvNaviStart.setTextColor(ContextCompat.getColor(this, R.color.hint_color));
        tvNaviEnd.setTextColor(ContextCompat.getColor(this, R.color.hint_color));
    }

    /**
     * Full teardown: stops guidance if running, then clears the route, the start and end, and
     * isStart, so the start again follows the location.
     */
    private void stopNav() {
        if (mRouterLayer.isNavigating()) {
            mRouterLayer.stopNavigation();
        }
        stopPlan();
        from = null;
        to = null;
        isStart = false;
        mFromMarker = null;
        mToMarker = null;
        if (mRouterLayer != null) {
            mRouterLayer.clearLayer();
        }
        if (mFTMarkerLayer != null) {
            mFTMarkerLayer.clearLayer();
        }
    }

    /**
     * Needs both ends. When the start is on another floor, that floor loads, the map centres on
     * the start, and planning waits for onMapLoadOver; otherwise it plans now.
     */
    private void startNav() {
        if (from == null || to == null) {
            return;
        }
        selected = null;
        if (mvMap != null && !mvMap.getCurrentFloor().equals(from.getFloor())) {
            buildId = from.getBuildId();
            floor = from.getFloor();
            loadMaps();
            mvMap.moveToCenter(from.getX(), from.getY());
            doPlanGuideWhenLoadOver = true;
        } else {
            planGuide();
        }
    }

    /**
     * Plans from the start to the end; the result comes through the OnGuidePathPlanCallBack set in
     * initMap.
     */
    private void planGuide() {
        mRouterLayer.planGuide(from, to, true);
    }

    /**
     * Runs after planning reports no leader. It hides search and the POI panel, and shows the AR
     * navigation button only for the listed buildings.
     */
    private void replanBook() {
        tvSearch.setVisibility(View.GONE);
        slNavi.closeNavi();
        if (!TextUtils.isEmpty(buildId) && (buildId.equals("862200050030300012") || buildId.equals("861900020020300011") || buildId.equals("860100010040500017") || buildId.equals("861400010010300025"))) {
            tvNaviAr.setVisibility(View.VISIBLE);
        }
    }

    public void spinner() {
        mWheelFragment = new BottomWheelFragment();
        // clickOk treats the wheel's value as a floor code and loads it into the current building
        // only when it differs from the floor shown; both buttons hide the sheet.
        mWheelFragment.setActivity(this, new OnBottomDialogClickListner() {
            @Override
            public void clickMiss() {
                missDialog();
            }

            @Override
            public void clickOk(String floorName) {
                floor = floorName;
                if (mvMap != null && !floor.equals(mvMap.getCurrentFloor())) {
                    buildId = mvMap.getCurrentBuildId();
                    loadMaps();
                }
                missDialog();
            }
        });
        // The sheet is added hidden into its container once; any exception from the transaction is
        // swallowed, and showDialog then shows it only if it was added.
        try {
            getSupportFragmentManager().beginTransaction().add(R.id.fl_contanier, mWheelFragment, "bottom_wheel").hide(mWheelFragment).commit();
        } catch (Exception e) {
        }
    }

    public void showDialog() {
        if (mWheelFragment.isAdded()) {
            getSupportFragmentManager().beginTransaction().show(mWheelFragment).commit();
        }
    }

    /**
     * Hides only a visible sheet, so a second dismiss does nothing.
     */
    public void missDialog() {
        if (mWheelFragment.isVisible()) {
            getSupportFragmentManager().beginTransaction().hide(mWheelFragment).commit();
        }
    }

    /**
     * Cancelled results do nothing, and a result with no data is ignored in both branches.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == REQ_CODE_AR) {
            if (data == null) {
                return;
            }
            String buildId = data.getStringExtra("buildId");
            String floor = data.getStringExtra("floor");
            POI start = null, end = null;
            if (data.hasExtra("start")) {
                start = (POI) data.getSerializableExtra("start");
            }
            if (data.hasExtra("end")) {
                end = (POI) data.getSerializableExtra("end");
            }
            // A full start and end pair from the AR page replaces any route and replans it. A
            // result missing either end tears the route down.
            if (start != null && end != null) {
                if (mRouterLayer != null && mRouterLayer.hasData()) {
                    mRouterLayer.clearLayer();
                }
                from = start;
                to = end;
                if (naviHandler != null) {
                    naviHandler.sendEmptyMessage(NAV);
                }
            } else {
                stopNav();
            }

            if (!TextUtils.isEmpty(buildId) && !TextUtils.isEmpty(floor)) {
                // Switches floors only within the building already shown; a different building in
                // the result is not loaded.
                if (buildId.equals(mvMap.getCurrentBuildId()) && !floor.equals(mvMap.getCurrentFloor())) {
                    this.floor = floor;
                    loadMaps();
                }
            }
        } else if (requestCode == REQ_CODE_SEARCH) {
            if (data == null) {
                return;
            }
            // "show_map" means the user will pick on the map itself, so the next POI tap is taken
            // as the start or end.
            String action = data.getStringExtra("action");
            if (!TextUtils.isEmpty(action) && action.equals("show_map")) {
                pickPoi = true;
                return;
            }
            // Only one branch runs, in this order: shop poi, picked selectpoi, pushed endpoi, "my
            // location" (mypoi 302), then a POI list. The POI layer is cleared before any of them.
            POI poi = (POI) data.getSerializableExtra("poi");
            int mypoi = data.getIntExtra("mypoi", 0);
            POI selectpoi = (POI) data.getSerializableExtra("selectpoi");
            POI endpoi = (POI) data.getSerializableExtra("endpoi");
            PoiArray pois = (PoiArray) data.getSerializableExtra("pois");
            mPOIsLayer.clearLayer();
            // Marks and shows one shop. On another floor the floor loads and onMapLoadOver centres
            // on it, since it becomes selected.
            if (poi != null) { //选定店铺：仅展示一个店铺
                mPOIsLayer.addMarker(new Marker(poi, mPoiBitmap));
                if (!poi.getFloor().equals(mvMap.getCurrentFloor())) {
                    this.buildId = poi.getBuildId();
                    floor = poi.getFloor();
                    loadMaps();
                } else {
                    mvMap.moveToCenter(poi.getX(), poi.getY());
                }
                selected = poi;
            } else if (selectpoi != null) {//搜索起点、终点
                // A picked point moves the view to itself; mode decides if it becomes the start
                // (and stops location tracking) or the end.
                if (!selectpoi.getFloor().equals(mvMap.getCurrentFloor())) {
                    this.buildId = selectpoi.getBuildId();
                    floor = selectpoi.getFloor();
                    loadMaps();
                } else {
                    mvMap.moveToCenter(selectpoi.getX(), selectpoi.getY());
                }
                if (mode == 300) {
                    from = selectpoi;
                    isStart = true;
                } else {
                    to = selectpoi;
                }
                selected = selectpoi;
                if (naviHandler != null) {
                    naviHandler.sendEmptyMessage(NAV);
                }
            } else if (endpoi != null) {//推送终点
                // A pushed end point is handled like a picked end point, whatever mode holds.
                if (!endpoi.getFloor().equals(mvMap.getCurrentFloor())) {
                    this.buildId = endpoi.getBuildId();
                    floor = endpoi.getFloor();
                    loadMaps();
                } else {
                    mvMap.moveToCenter(endpoi.getX(), endpoi.getY());
                }
                to = endpoi;
                selected = endpoi;
                if (naviHandler != null) {
                    naviHandler.sendEmptyMessage(NAV);
                }
            } else if (302 == mypoi) {//我的位置
                // "My location" needs a prior fix. As the start it sets isStart back to false, so
                // from keeps following the location.
                if (here == null) {
                    TipsToast.showTips(RTMapHomeActivity.this, R.drawable.ic_tips_warning, "没有定位到位置");
                    return;
                }
                if (mode != 300) {
                    to = here;
                } else {
                    from = here;
                    isStart = false;
                }
                if (naviHandler != null) {
                    naviHandler.sendEmptyMessage(NAV);
                }
            } else if (pois != null) {//展示全部
                // For example, POIs A (category "c1"), B (empty category) and C (category "c2")
                // give markers on A and C and centre the map on A.
                int index = 0;
                POI center = null;
                // The first POI becomes the centre. A POI with an empty category gets no marker.
                for (POI p : pois.getPois()) {
                    if (index == 0) {
                        center = p;
                    }
                    index++;
                    String ctId = p.getCategroyId();
                    if (TextUtils.isEmpty(ctId)) {
                        continue;
                    }
                    mPOIsLayer.addMarker(new Marker(p, mPoiBitmap));
                }
                if (center != null) {
                    mvMap.moveToCenter(center.getX(), center.getY());
                }
            }
        }
    }

    /**
     * Asks to open Bluetooth settings. Errors from starting the settings page are only logged, and
     * the dialog closes either way.
     */
    public void showBluetoothDialog() {
        AlertDialog.Builder ab = new AlertDialog.Builder(this, R.style.Theme_AppCompat_Light_Dialog_Alert);
        ab.setTitle("提示");
        ab.setMessage("需要蓝牙设备支持，是否打开蓝牙？");
        ab.setPositiveButton("去打开", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // FLAG_ACTIVITY_NEW_TASK starts the settings page in a task of its own.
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
                dialogInterface.dismiss();
            }

        });
        ab.setNegativeButton("取消", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        ab.create().show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Balances the register call in initMap, so the global Handlerlist holds no handler for a
        // destroyed activity.
        Handlerlist.getInstance().remove(naviHandler);
    }

}
