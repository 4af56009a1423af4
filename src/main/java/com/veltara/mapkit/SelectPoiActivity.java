/*
 * Screen where the user chooses one endpoint of a route inside a building and hands the choice
 * back as the activity result. onCreate reads the building id, mode and optional floor list from
 * the launching intent, wires the list adapter and three buttons, and sends every change of the
 * search box's text to search. search asks the POI service for matches in that building and fills
 * the adapter, which reports a tapped row back through onclick. onClick and onclick both set a
 * result and then finish.
 */
package com.veltara.mapkit;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;

import com.jalbemex.common.model.Floor;
import com.jalbemex.common.model.POI;
import com.jalbemex.common.utils.RMConfig;
import com.jalbemex.core.model.RMPOIExts;
import com.jalbemex.net.RMNewSearchPoiUtil;
import com.jalbemex.net.ifs.OnSearchPOIExtListener;
import com.veltara.mapkit.adapter.SelectPoiAdapter;
import com.veltara.mapkit.utils.Contance;
import com.veltara.mapkit.view.ClearEditText;
import com.veltara.mapkit.view.OnClearTextListener;
import com.veltara.mapkit.view.OnSelectPoiListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks a route's start (selectmode 300) or end (301) in a building: a POI found by keyword
 * (selectpoi), my location (mypoi = 302) or a point still to be tapped on the map (action =
 * show_map). Back returns RESULT_CANCELED.
 */
public class SelectPoiActivity extends AppCompatActivity implements View.OnClickListener, OnSelectPoiListener {

    /**
     * Value the caller receives under the MYPOI key when "my location" is chosen instead of a POI.
     */
    public static final int MY_POI = 302;

    private String buildId;
    private String key;
    private int mode;
    private SelectPoiAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_select_poi_lay);
        buildId = getIntent().getStringExtra(Contance.BUILD_ID);
        // With no mode in the intent, 300 is used; 300 gives the start hint below and any other
        // value the end hint.
        mode = getIntent().getIntExtra(Contance.SELECT_MODE, 300);
        // Unchecked cast of an optional extra; a missing extra yields null, which the adapter
        // choice below handles.
        List<Floor> floors = (List<Floor>) getIntent().getSerializableExtra("floorAlias");
        key = RMConfig.getMetaData(this, "RTMAP_KEY");
        // The floor-aware adapter is used only for a non-empty list; null or an empty list falls
        // back to the plain one.
        adapter = floors != null && floors.size() > 0 ? new SelectPoiAdapter(this, floors) : new SelectPoiAdapter(this);
        adapter.setPoiSelect(this);
        RecyclerView list = (RecyclerView) findViewById(R.id.rv_select);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(adapter);
        findViewById(R.id.tv_select_back).setOnClickListener(this);
        findViewById(R.id.tv_select_mine).setOnClickListener(this);
        findViewById(R.id.tv_select_map).setOnClickListener(this);
        ClearEditText search = (ClearEditText) findViewById(R.id.et_select);
        search.setHint(mode == 300 ? "输入起点" : "输入终点");
        search.setEtListener(new OnClearTextListener() {
            @Override
            public void before(String str, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(String str, int start, int count) {
                // Every change searches with the box's whole current text, including an empty text
                // after a clear.
                search(str);
            }

            @Override
            public void after(Editable editable) {
            }
        });
    }

    private void search(final String keyword) {
        // Empty text clears the list without any request; the adapter still gets an empty keyword
        // and the current mode.
        if (TextUtils.isEmpty(keyword)) {
            adapter.setData("", mode, new ArrayList<POI>());
            return;
        }
        // The key read from manifest meta-data, the building id and the keyword configure the
        // request; searchPoi starts it and the listener receives the reply.
        new RMNewSearchPoiUtil(key).setBuildid(buildId).setKeywords(keyword).setOnSearchPOIExtListener(new OnSearchPOIExtListener() {
            @Override
            public void onSearchPOI(RMPOIExts pois) {
                // Only a reply with error code 0 and a non-null list changes the adapter; any
                // other reply leaves the previous results on screen.
                if (pois.getError_code() == 0 && pois.getPoilist() != null) {
                    // The list is copied into a new ArrayList, and the final keyword passed is the
                    // one this request was made for.
                    adapter.setData(keyword, mode, new ArrayList<POI>(pois.getPoilist()));
                }
            }
        }).searchPoi();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_select_back) {
            // No data intent, so the caller gets only the cancel code.
            setResult(RESULT_CANCELED);
        } else if (id == R.id.tv_select_mine) {
            setResult(RESULT_OK, new Intent().putExtra(Contance.MYPOI, MY_POI));
        } else if (id == R.id.tv_select_map) {
            setResult(RESULT_OK, new Intent().putExtra("action", "show_map"));
        }
        // Reached for every click routed here, so the screen closes even for a view matching none
        // of the three ids, with the activity's default result.
        finish();
    }

    /**
     * Called by the adapter, registered through setPoiSelect, when a row is tapped; the chosen POI
     * goes back under the SELECTPOI key.
     */
    @Override
    public void onclick(POI poi) {
        setResult(RESULT_OK, new Intent().putExtra(Contance.SELECTPOI, poi));
        finish();
    }
}
