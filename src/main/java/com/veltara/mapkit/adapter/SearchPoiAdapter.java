/*
 * Lists search categories as icon and name rows in a RecyclerView, loading each icon as a bitmap
 * through Glide, and reports the tapped IconBean to an OnSearchPoiListener. setData replaces the
 * rows and redraws them all; the listener can be set at any time because taps read it when they
 * happen.
 */
package com.veltara.mapkit.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.veltara.mapkit.R;
import com.veltara.mapkit.model.IconBean;
import com.veltara.mapkit.utils.GlideApp;
import com.veltara.mapkit.view.OnSearchPoiListener;

import java.util.ArrayList;
import java.util.List;

public class SearchPoiAdapter extends RecyclerView.Adapter<SearchPoiViewHolder> {

    private Context context;
    private List<IconBean> mList = new ArrayList<>();
    private OnSearchPoiListener listener;

    public SearchPoiAdapter(Context context) {
        this.context = context;
    }

    @Override
    public SearchPoiViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SearchPoiViewHolder(View.inflate(context, R.layout.item_poi_search, null));
    }

    @Override
    public void onBindViewHolder(final SearchPoiViewHolder holder, int position) {
        final IconBean bean = mList.get(position);
        // A null entry leaves the recycled row showing whatever it last held.
        if (bean == null) {
            return;
        }

        // The tag records which image this holder waits for; if the holder is rebound to another
        // row before the load ends, its tag changes and the late bitmap is dropped in
        // onResourceReady.
        holder.ivSearch.setTag(bean.getDraw());
        GlideApp.with(context).asBitmap()
                .load(bean.getDraw())
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        if (bean.getDraw().equals(holder.ivSearch.getTag())) {
                            holder.ivSearch.setImageBitmap(resource);
                        }
                    }
                });

        holder.tvSearch.setText(bean.getName());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onclick(bean);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public void setPoiSearch(OnSearchPoiListener listener) {
        this.listener = listener;
    }

    public void setData(List<IconBean> list) {
        // Null is ignored and keeps the current rows; any other list, even an empty one, replaces
        // them.
        if (list != null) {
            mList.clear();
            mList.addAll(list);
            notifyDataSetChanged();
        }
    }
}
