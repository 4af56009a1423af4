/*
 * Caches the name and set-button TextViews of the short POI row, which SearchAdapter fills and
 * wires to its two click listeners on each bind.
 */
package com.veltara.mapkit.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.veltara.mapkit.R;

public class YePoiViewHolder extends RecyclerView.ViewHolder {

    public TextView tvYeSet;
    public TextView stvYeName;

    public YePoiViewHolder(View itemView) {
        super(itemView);
        tvYeSet = itemView.findViewById(R.id.tv_ye_set);
        stvYeName = itemView.findViewById(R.id.stv_ye_name);
    }
}
