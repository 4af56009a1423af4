/*
 * Lists POIs in a RecyclerView for picking a route start or end point. Each row shows the name
 * with the search term, a floor label, and a button whose label depends on the mode. setData
 * stores the term and mode and replaces the list, and the button passes its POI to the
 * OnSelectPoiListener.
 */
package com.veltara.mapkit.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.veltara.mapkit.R;
import com.veltara.mapkit.view.OnSelectPoiListener;
import com.jalbemex.common.model.Floor;
import com.jalbemex.common.model.POI;

import java.util.ArrayList;
import java.util.List;

public class SelectPoiAdapter extends RecyclerView.Adapter<SelectPoiViewHolder> {

    private Context context;
    private List<POI> mList = new ArrayList<>();
    private OnSelectPoiListener listener;
    private List<Floor> mFloorList;
    private String name;
    private int mode;

    public SelectPoiAdapter(Context context) {
        this.context = context;
    }

    public SelectPoiAdapter(Context context, List<Floor> floorList) {
        this.context = context;
        mFloorList = floorList;
    }

    @Override
    public SelectPoiViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SelectPoiViewHolder(View.inflate(context, R.layout.item_poi_select, null));
    }

    @Override
    public void onBindViewHolder(SelectPoiViewHolder holder, int position) {
        final POI poi = mList.get(position);
        // A null POI leaves the recycled row showing its previous content.
        if (poi == null) {
            return;
        }

        if (mFloorList != null && mFloorList.size() > 0) {
            holder.tvSelectFloor.setText("");
            for (Floor floor : mFloorList) {
                // Matching compares the floor list's code to the POI's floor; with no match the
                // floor text stays empty.
                if (floor.getFloor().equals(poi.getFloor())) {
                    holder.tvSelectFloor.setText(floor.getFloorAlias());
                    break;
                }
            }
        } else {
            // Without a floor list the POI's floor value is shown as it is.
            holder.tvSelectFloor.setText(poi.getFloor());
        }

        holder.stvSelectName.setSpannaleText(name, poi.getName());
        // mode 300 means the start point is being picked
        holder.tvSelectSet.setText(mode == 300 ? "设为起点" : "设为终点");
        // The listener is read at tap time, so one set later through setPoiSelect still applies to
        // rows already bound.
        holder.tvSelectSet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onclick(poi);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public void setPoiSelect(OnSelectPoiListener listener) {
        this.listener = listener;
    }

    public void setData(String name, int mode, List<POI> list) {
        // The term and mode are stored even when the list is null, so they apply at the next
        // redraw while the old rows stay; a non-null list replaces the rows and redraws them all.
        this.name = name;
        this.mode = mode;
        if (list != null) {
            mList.clear();
            mList.addAll(list);
            notifyDataSetChanged();
        }
    }
}
