/*
 * Caches the floor label, set button and spannable name view of a POI selection row, found once
 * when the holder is made, for SelectPoiAdapter to fill on every bind.
 */
package com.veltara.mapkit.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.veltara.mapkit.R;
import com.veltara.mapkit.view.SpannaleTextView;

public class SelectPoiViewHolder extends RecyclerView.ViewHolder {

    TextView tvSelectFloor, tvSelectSet;
    SpannaleTextView stvSelectName;

    public SelectPoiViewHolder(View itemView) {
        super(itemView);
        tvSelectFloor = itemView.findViewById(R.id.tv_select_floor);
        stvSelectName = itemView.findViewById(R.id.stv_select_name);
        tvSelectSet = itemView.findViewById(R.id.tv_select_set);
    }
}
