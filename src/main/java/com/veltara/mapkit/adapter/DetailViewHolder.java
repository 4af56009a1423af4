/*
 * Caches the banner ImageView of a RecyclerView row, found once when the holder is made, so
 * binding code can set it directly.
 */
package com.veltara.mapkit.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.veltara.mapkit.R;

public class DetailViewHolder extends RecyclerView.ViewHolder {

    ImageView ivBanner;

    public DetailViewHolder(View itemView) {
        super(itemView);
        ivBanner = itemView.findViewById(R.id.iv_banner);
    }
}
