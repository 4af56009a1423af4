/*
 * Caches the divider line and floor title of a floor header row, which SearchAdapter fills and
 * whose divider it hides on the list's first row.
 */
package com.veltara.mapkit.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.veltara.mapkit.R;

public class YeFloorViewHolder extends RecyclerView.ViewHolder {

    public View vLine;
    public TextView tvYeFloor;

    public YeFloorViewHolder(View itemView) {
        super(itemView);
        vLine = itemView.findViewById(R.id.v_line);
        tvYeFloor = itemView.findViewById(R.id.tv_ye_floor);
    }
}
