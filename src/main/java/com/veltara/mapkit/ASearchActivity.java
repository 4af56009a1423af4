/*
 * Search screen for points of interest inside one building. The caller passes a building id, a
 * floor and optional floor aliases, and gets back a single chosen POI, a whole result list, or a
 * cancel through setResult, after which the screen finishes. Typing runs a live keyword search
 * into the result list, and a category icon runs a category search. A hot tag fills and locks the
 * box and lists the tag's results. Category icons are loaded first from a stored cache and then
 * from the network, and past picks are kept per building as a comma-joined history string stored
 * through SPUtil.
 */
package com.veltara.mapkit;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veltara.mapkit.adapter.SearchAdapter;
import com.veltara.mapkit.adapter.SearchPoiAdapter;
import com.veltara.mapkit.model.IconBean;
import com.veltara.mapkit.model.PoiArray;
import com.veltara.mapkit.model.PoiBean;
import com.veltara.mapkit.utils.FloorUtil;
import com.veltara.mapkit.utils.SPUtil;
import com.veltara.mapkit.utils.ScreenUtil;
import com.veltara.mapkit.view.ClearEditText;
import com.veltara.mapkit.view.FluidLayout;
import com.veltara.mapkit.view.OnClearTextListener;
import com.veltara.mapkit.view.OnSearchPoiListener;
import com.veltara.mapkit.view.OnSelPoiListener;
import com.veltara.mapkit.view.OnSelectPoiListener;
import com.veltara.mapkit.view.OnTextClearListener;
import com.jalbemex.common.model.BuinessClass;
import com.jalbemex.common.model.Floor;
import com.jalbemex.common.model.POI;
import com.jalbemex.common.model.POIExt;
import com.jalbemex.common.utils.RMConfig;
import com.jalbemex.core.model.RMBusinessClasses;
import com.jalbemex.core.model.RMPOIExts;
import com.jalbemex.core.model.RMPOIs;
import com.jalbemex.core.utils.Utils;
import com.jalbemex.net.RMBusinessClassesUtil;
import com.jalbemex.net.RMNewSearchCatePoiUtil;
import com.jalbemex.net.RMNewSearchPoiUtil;
import com.jalbemex.net.ifs.OnBusinessClassesFetchedListener;
import com.jalbemex.net.ifs.OnSearchPOIExtListener;
import com.solrotro.libnar.TipsToast;

import java.util.ArrayList;
import java.util.List;

public class ASearchActivity extends AppCompatActivity implements View.OnClickListener, OnSelectPoiListener, OnSelPoiListener {
    private RecyclerView listView;
    private SearchAdapter adapter;
    private ClearEditText esearch;
    private TextView tvLoading, tvCencle;
    private RelativeLayout rlLoading;
    /**
     * Rows of the current keyword search; cleared and refilled in place on each new match and by
     * showHot, and handed to the list adapter.
     */
    private List<PoiBean> pois;
    /**
     * buildId scopes every search request and is also the preference key of the history; key is
     * read from the app's RTMAP_KEY metadata in onCreate.
     */
    private String buildId, key;
    private RecyclerView rvAll, rvHot;
    private TextView tvNoHistory, tvHistroryClear;
    private LinearLayout llHaveHistory;
    private FluidLayout flHistory;
    /**
     * Inner padding of each history chip, 8dp converted to pixels in onCreate.
     */
    private int mPadd;
    private SearchPoiAdapter mSearchAdapter, mHotSearchPoiAdapter;
    /**
     * Last history string read from preferences: each entry is followed by a comma, e.g. "A,B,".
     */
    private String mSp;
    private List<PoiBean> mPoiBeanList;
    /**
     * floor is sent only by searchByCategory; hotKey holds the name of the last tapped hot tag and
     * is passed to the adapter with that tag's results.
     */
    private String floor, hotKey = "";
    /**
     * True while typing should start keyword searches; a hot-tag tap sets it false and clearing
     * the box sets it back to true.
     */
    private boolean isSearch = true;
    /**
     * Category icons split by BuinessClass type: type 0 goes to the full grid rvAll, every other
     * type to the hot grid rvHot.
     */
    private List<IconBean> mGongList = new ArrayList<>();
    private List<IconBean> mHotList = new ArrayList<>();
    private List<Floor> mFloorList = new ArrayList<>();
    /**
     * Panel holding the category grids; shown when the query is empty or a search finds nothing,
     * hidden when results fill the list.
     */
    private View hotcat;
    private String hotdata = "";
    /**
     * Replaced in initView by the value of Utils.getMac.
     */
    private String userId = System.currentTimeMillis() + "";

    /**
     * Rebuilds the history chips from the string stored under buildId, or shows the empty-history
     * text when nothing is stored; tapping a chip puts its entry back into the search box.
     */
    private void readHistory() {
        mSp = (String) SPUtil.get(this, buildId, "");
        if (TextUtils.isEmpty(mSp)) {
            history(View.VISIBLE, View.GONE);
        } else {
            // Java's split drops the trailing empty piece, so "A,B," yields the two entries A and
            // B.
            String[] ss = mSp.split(",");
            // Old chips are removed first because this runs on every onResume and again after each
            // save or clear.
            flHistory.removeAllViews();
            for (int i = 0; i < ss.length; i++) {
                final String poi = ss[i];
                TextView tv = new TextView(this);
                tv.setBackgroundResource(R.drawable.shape_rect_history);
                tv.setGravity(Gravity.CENTER);
                tv.setPadding(mPadd, mPadd, mPadd, mPadd);
                tv.setText(poi);
                tv.setTextColor(getResources().getColor(R.color.text_color));
                tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (null != esearch) {
                            esearch.setText(poi);
                        }
                    }
                });
                FluidLayout.LayoutParams lp = new FluidLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // These margins are raw pixels, unlike the padding, which is scaled from dp.
                lp.setMargins(12, 8, 12, 8);
                flHistory.addView(tv, lp);
            }
            history(View.GONE, View.VISIBLE);
        }
    }

    /**
     * Appends a name to the building's history unless an equal entry is already there, always at
     * the end: with "A,B," stored, saving B changes nothing and saving C stores "A,B,C,"; with
     * nothing stored, saving C stores "C,".
     */
    private void savaHistory(String poi) {
        mSp = (String) SPUtil.get(this, buildId, "");
        boolean isContant = false;
        if (!TextUtils.isEmpty(mSp)) {
            String[] ss = mSp.split(",");
            for (int i = 0; i < ss.length; i++) {
                if (poi.equals(ss[i])) {
                    isContant = true;
                }
            }
        }
        if (!isContant) {
            SPUtil.put(this, buildId, mSp + poi + ",");
        }
    }

    /**
     * First argument is the visibility of the empty-history text, second that of the chip panel;
     * callers pass VISIBLE and GONE as a pair so one of the two shows.
     */
    private void history(int no, int have) {
        if (null != tvNoHistory)
            tvNoHistory.setVisibility(no);
        if (null != llHaveHistory)
            llHaveHistory.setVisibility(have);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_search_lay);
        buildId = getIntent().getStringExtra("buildId");
        floor = getIntent().getStringExtra("floor");
        // May be null; initView then builds the result adapter without aliases.
        mFloorList = (List<Floor>) getIntent().getSerializableExtra("floorAlias");
        // Both extras are required; without either the screen returns RESULT_CANCELED at once and
        // skips all setup.
        if (TextUtils.isEmpty(buildId) || TextUtils.isEmpty(floor)) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        mPadd = ScreenUtil.dp2px(this, 8);
        pois = new ArrayList<>();
        key = RMConfig.getMetaData(this, "RTMAP_KEY");
        // initView must run before the cache is read below, because that code fills the two icon
        // adapters initView creates.
        initView();
        // cached business classes, one JSON entry per "┇"-separated part
        String hotData = (String) SPUtil.get(this, "hot-data", "");
        // Cached icons fill the grids at once; fetchData below replaces them when the network
        // answers.
        if (!TextUtils.isEmpty(hotData)) {
            mGongList.clear();
            mHotList.clear();
            String[] ss = hotData.split("┇");
            for (int i = 0; i < ss.length; i++) {
                BuinessClass bc = BuinessClass.fromJson(ss[i]);
                if (bc.getType() == 0) {
                    mGongList.add(new IconBean(bc.getImage(), bc.getName(), bc.getIds()));
                } else {
                    mHotList.add(new IconBean(bc.getImage(), bc.getName(), bc.getIds()));
                }
            }
            mSearchAdapter.setData(mGongList);
            mHotSearchPoiAdapter.setData(mHotList);
        }
        fetchData();
    }


    private void showLoading(String s) {
        if (rlLoading != null) {
            rlLoading.setVisibility(View.VISIBLE);
        }
        if (tvLoading != null) {
            tvLoading.setText(s + "");
        }
    }

    private void updateTips(String s) {
        if (tvLoading != null) {
            tvLoading.setText(s + "");
        }
    }

    private void dismissLoading() {
        if (rlLoading != null) {
            rlLoading.setVisibility(View.GONE);
        }
        if (tvLoading != null) {
            tvLoading.setText("");
        }
    }

    /**
     * Loads the building's business classes. On a zero error code with a list present it rebuilds
     * both icon lists, stores them in the ┇-joined form onCreate reads back, and refreshes both
     * grids; any other answer leaves the current icons in place.
     */
    private void fetchData() {
        RMBusinessClassesUtil.fetch(key, buildId,
                new OnBusinessClassesFetchedListener() {
                    @Override
                    public void onBusinessClassesFetched(RMBusinessClasses rBcs) {
                        if (rBcs.getError_code() == 0) {
                            List<BuinessClass> bcs = rBcs.getBuinessClasses();
                            if (null != bcs) {
                                mGongList.clear();
                                mHotList.clear();
                                String hotData = "";
                                for (int i = 0; i < bcs.size(); i++) {
                                    BuinessClass bc = bcs.get(i);
                                    // The separator goes between entries only: three classes give
                                    // a┇b┇c with no trailing mark, so the split in onCreate yields
                                    // exactly three parts.
                                    hotData = hotData + bc.toString() + (i < bcs.size() - 1 ? "┇" : "");
                                    if (bc.getType() == 0) {
                                        mGongList.add(new IconBean(bc.getImage(), bc.getName(), bc.getIds()));
                                    } else {
                                        mHotList.add(new IconBean(bc.getImage(), bc.getName(), bc.getIds()));
                                    }
                                }
                                SPUtil.put(ASearchActivity.this, "hot-data", hotData);
                                mSearchAdapter.setData(mGongList);
                                mHotSearchPoiAdapter.setData(mHotList);
                            }
                        }
                    }
                }
        );
    }

    @Override
    protected void onResume() {
        super.onResume();
        // History is reread on each return to the screen, so the chips reflect saves and clears
        // made since.
        readHistory();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        Utils.Log.e("--------->" + Utils.getMethodName());
        super.onStop();
    }


    private void initView() {
        userId = Utils.getMac(this);
        rvAll = (RecyclerView) findViewById(R.id.rv_all);
        rvHot = (RecyclerView) findViewById(R.id.rv_hot);
        tvNoHistory = (TextView) findViewById(R.id.tv_no_history);
        llHaveHistory = (LinearLayout) findViewById(R.id.ll_have_history);
        flHistory = (FluidLayout) findViewById(R.id.fl_history);
        tvHistroryClear = (TextView) findViewById(R.id.tv_histrory_clear);
        hotcat = findViewById(R.id.hotcat);
        esearch = (ClearEditText) findViewById(R.id.esearch);
        tvCencle = (TextView) findViewById(R.id.tv_cencle);
        rlLoading = (RelativeLayout) findViewById(R.id.rl_loading);
        tvLoading = (TextView) findViewById(R.id.v_loading);
        tvCencle.setOnClickListener(this);
        tvHistroryClear.setOnClickListener(this);
        esearch.setHint("店铺/公共设施/标签");
        esearch.setEtListener(new OnClearTextListener() {
            @Override
            public void before(String str, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(String str, int start, int count) {
                // An emptied box clears the list and brings back the category panel; other text
                // starts a keyword search unless a hot tag has locked the box.
                if (TextUtils.isEmpty(str)) {
                    showHot();
                } else {
                    if (isSearch) {
                        searchByWordNoF(str);
                    }
                }
            }

            @Override
            public void after(Editable editable) {

            }

        });

        esearch.setClearListener(new OnTextClearListener() {
            @Override
            public void clear() {
                // Unlocks the box that a hot-tag tap disabled and lets typing search again.
                isSearch = true;
                esearch.setEnable(true);
            }
        });

        listView = (RecyclerView) findViewById(R.id.list);
        listView.setLayoutManager(new LinearLayoutManager(this));
        // A null or empty alias list builds the adapter without aliases.
        if (null != mFloorList && mFloorList.size() > 0) {
            adapter = new SearchAdapter(this, mFloorList);
        } else {
            adapter = new SearchAdapter(this);
        }
        // The activity serves as both selection listeners, so picks in the result list arrive at
        // onclick and onItemSelected below.
        adapter.setListener(this, this);
        listView.setAdapter(adapter);
        mSearchAdapter = new SearchPoiAdapter(this);
        // Both icon grids lay out five icons per row.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 5);
        rvAll.setLayoutManager(layoutManager);
        rvAll.setAdapter(mSearchAdapter);
        mSearchAdapter.setPoiSearch(new OnSearchPoiListener() {
            @Override
            public void onclick(IconBean iconBean) {
                // A full-grid icon runs the floor-bound category search, whose results go back to
                // the caller.
                ASearchActivity.this.searchByCategory(iconBean);
            }
        });
        mHotSearchPoiAdapter = new SearchPoiAdapter(this);
        GridLayoutManager layoutManager2 = new GridLayoutManager(this, 5);
        rvHot.setLayoutManager(layoutManager2);
        rvHot.setAdapter(mHotSearchPoiAdapter);
        mHotSearchPoiAdapter.setPoiSearch(new OnSearchPoiListener() {
            @Override
            public void onclick(IconBean iconBean) {
                hotKey = iconBean.getName();
                // isSearch is cleared before setText, so if filling the box reports a text change,
                // the keyword search is skipped; the box is then disabled until it is cleared.
                isSearch = false;
                if (null != esearch) {
                    esearch.setText(hotKey);
                    esearch.setEnable(false);
                }
                searchByCategoryNoF(iconBean);
            }
        });
    }


    /**
     * Empties the result list and shows the category panel again; used for an empty query and
     * after an empty or failed search.
     */
    private void showHot() {
        pois.clear();
        adapter.update("", pois);
        if (hotcat != null) {
            hotcat.setVisibility(View.VISIBLE);
        }
    }


    /**
     * 搜索分类
     *
     * @param bean
     */
    public void searchByCategory(IconBean bean) {
        if (null == bean) {
            return;
        }
        // The overlay stays up until the callback, and every path through the callback calls
        // dismissLoading first.
        showLoading("搜索...");
        // The icon's category ids are copied into a list for the request.
        final ArrayList<String> cates = new ArrayList<String>();
        for (int i = 0; i < bean.getCategory().length; i++) {
            cates.add(bean.getCategory()[i]);
        }
        RMNewSearchCatePoiUtil builder = new RMNewSearchCatePoiUtil(key);
        // Searches only the floor passed in at launch. A non-empty result goes back to the caller
        // as a PoiArray under "pois" with RESULT_OK and the screen closes; an empty or failed
        // result restores the panel and shows a tip.
        builder.setBuildid(buildId).setFloor(floor).setClassid(cates).setOnSearchPoiListener(new com.jalbemex.net.ifs.OnSearchPoiListener() {
            @Override
            public void onSearchPoi(RMPOIs p) {
                dismissLoading();
                if (p.getError_code() == 0) {
                    List<POI> pois = p.getPoilist();
                    if (null != pois && pois.size() > 0) {
                        Intent intent = new Intent();
                        intent.putExtra("pois", new PoiArray(pois));
                        ASearchActivity.this.setResult(RESULT_OK, intent);
                        ASearchActivity.this.finish();
                    } else {
                        showHot();
                        TipsToast.showTips(ASearchActivity.this, R.drawable.ic_tips_error, "暂无数据");
                    }
                } else {
                    showHot();
                    TipsToast.showTips(ASearchActivity.this, R.drawable.ic_tips_error, "获取数据失败");
                }
            }
        }).searchPoi();
    }


    /**
     * 搜索分类
     *
     * @param bean
     */
    public void searchByCategoryNoF(IconBean bean) {
        if (null == bean) {
            return;
        }
        showLoading("搜索...");
        final ArrayList<String> cates = new ArrayList<String>();
        for (int i = 0; i < bean.getCategory().length; i++) {
            cates.add(bean.getCategory()[i]);
        }
        RMNewSearchCatePoiUtil builder = new RMNewSearchCatePoiUtil(key);
        // Unlike searchByCategory, no floor is sent, so the search covers the whole building, and
        // the icon name is sent as a tag.
        builder.setBuildid(buildId).setClassid(cates).setTag(bean.getName()).setOnSearchPoiListener(new com.jalbemex.net.ifs.OnSearchPoiListener() {
            @Override
            public void onSearchPoi(RMPOIs p) {
                dismissLoading();
                if (p.getError_code() == 0) {
                    List<POI> pois = p.getPoilist();
                    if (null != pois && pois.size() > 0) {
                        // A hot-tag tap leaves isSearch false, so the results are listed here;
                        // with isSearch true they are returned to the caller as searchByCategory
                        // does.
                        if (!isSearch) {
                            if (hotcat != null) {
                                hotcat.setVisibility(View.GONE);
                            }
                            List<PoiBean> list = new ArrayList<>();
                            for (int i = 0; i < pois.size(); i++) {
                                // Each POI is wrapped in a PoiBean; the list then goes through
                                // FloorUtil.getHotList and is shown under hotKey.
                                list.add(new PoiBean(pois.get(i), 1));
                            }
                            mPoiBeanList = FloorUtil.getHotList(list);
                            adapter.update(hotKey, mPoiBeanList);
                        } else {
                            Intent intent = new Intent();
                            intent.putExtra("pois", new PoiArray(pois));
                            ASearchActivity.this.setResult(RESULT_OK, intent);
                            ASearchActivity.this.finish();
                        }
                    } else {
                        showHot();
                        TipsToast.showTips(ASearchActivity.this, R.drawable.ic_tips_warning, "暂无数据");
                    }
                } else {
                    showHot();
                    TipsToast.showTips(ASearchActivity.this, R.drawable.ic_tips_error, "获取数据失败");
                }
            }
        }).searchPoi();
    }


    /**
     * 关键词搜索
     *
     * @param keyWord
     */
    private void searchByWordNoF(final String keyWord) {
        // Keyword search over the whole building, run on each text change, with no loading
        // overlay. A match replaces the rows; no match restores the category panel without a tip,
        // while a nonzero error code also shows a failure tip.
        RMNewSearchPoiUtil builder = new RMNewSearchPoiUtil(key);
        builder.setBuildid(buildId).setKeywords(keyWord).setOnSearchPOIExtListener(new OnSearchPOIExtListener() {
            @Override
            public void onSearchPOI(RMPOIExts pois) {
                // A null response, or one for a keyword the box no longer holds, is ignored,
                // leaving the current list as it is.
                if (null != pois && keyWord.equals(esearch.getText().toString())) {
                    if (pois.getError_code() == 0) {
                        List<POIExt> exts = pois.getPoilist();
                        if (null != exts && exts.size() > 0) {
                            if (hotcat != null) {
                                hotcat.setVisibility(View.GONE);
                            }
                            // The shared list is cleared only when a fresh match arrives, so the
                            // previous rows stay on screen until then.
                            ASearchActivity.this.pois.clear();
                            for (int i = 0; i < exts.size(); i++) {
                                ASearchActivity.this.pois.add(new PoiBean(exts.get(i), 3));
                            }
                            adapter.update(keyWord, ASearchActivity.this.pois);
                        } else {
                            showHot();
                        }
                    } else {
                        showHot();
                        TipsToast.showTips(ASearchActivity.this, R.drawable.ic_tips_error, "获取数据失败");
                    }
                }
            }
        }).searchPoi();
    }


    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.tv_cencle) {
            setResult(RESULT_CANCELED);
            finish();
        } else if (id == R.id.tv_histrory_clear) {
            // An empty string under the building key reads back as no history, so readHistory then
            // shows the empty-history text.
            SPUtil.put(this, buildId, "");
            readHistory();
        }
    }

    /**
     * Called from the result adapter with one POI: its name is saved to history, and the POI goes
     * back to the caller under "endpoi" with RESULT_OK. If any step throws, the rest is skipped
     * and the screen stays open.
     */
    @Override
    public void onclick(POI poi) {
        try {
            savaHistory(poi.getName());
            readHistory();
            Intent intent = new Intent();
            intent.putExtra("endpoi", poi);
            ASearchActivity.this.setResult(RESULT_OK, intent);
            ASearchActivity.this.finish();
        } catch (Exception e) {

        }
    }

    /**
     * Same flow as onclick, but the POI is returned under the key "poi".
     */
    @Override
    public void onItemSelected(POI poi) {
        try {
            savaHistory(poi.getName());
            readHistory();
            Intent intent = new Intent();
            intent.putExtra("poi", poi);
            ASearchActivity.this.setResult(RESULT_OK, intent);
            ASearchActivity.this.finish();
        } catch (Exception e) {

        }
    }
}
