/*
 * Caches the floor label, set button and spannable name view of the full POI row in SearchAdapter;
 * that row inflates the same layout as SelectPoiAdapter and looks up the same view ids.
 */
package com.veltara.mapkit.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.veltara.mapkit.R;
import com.veltara.mapkit.view.SpannaleTextView;

public class YeaLLViewHolder extends RecyclerView.ViewHolder {

    public TextView tvSelectFloor, tvSelectSet;
    public SpannaleTextView stvSelectName;

    public YeaLLViewHolder(View itemView) {
        super(itemView);
        tvSelectFloor = itemView.findViewById(R.id.tv_select_floor);
        tvSelectSet = itemView.findViewById(R.id.tv_select_set);
        stvSelectName = itemView.findViewById(R.id.stv_select_name);
    }
}
