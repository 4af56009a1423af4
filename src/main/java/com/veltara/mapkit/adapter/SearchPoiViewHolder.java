/*
 * Caches the icon ImageView and name TextView of a search category row, found once when the holder
 * is made, for SearchPoiAdapter to fill.
 */
package com.veltara.mapkit.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.veltara.mapkit.R;

public class SearchPoiViewHolder extends RecyclerView.ViewHolder {

    ImageView ivSearch;
    TextView tvSearch;

    public SearchPoiViewHolder(View itemView) {
        super(itemView);
        ivSearch = itemView.findViewById(R.id.iv_search);
        tvSearch = itemView.findViewById(R.id.tv_search);
    }
}
