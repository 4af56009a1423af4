/*
 * Fills a RecyclerView with mixed search results, where each PoiBean's type picks a floor header,
 * a short POI row or a full POI row whose name goes to a spannable view together with the keyword.
 * update swaps in the new rows and keyword together; getItemViewType hands each bean's type to
 * onCreateViewHolder, and onBindViewHolder fills whichever holder was made. On both POI row kinds
 * the set button sends the POI to the OnSelectPoiListener, and a tap on the row sends it to the
 * OnSelPoiListener.
 */
package com.veltara.mapkit.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.veltara.mapkit.R;
import com.veltara.mapkit.model.PoiBean;
import com.veltara.mapkit.view.OnSelPoiListener;
import com.veltara.mapkit.view.OnSelectPoiListener;
import com.jalbemex.common.model.Floor;
import com.jalbemex.common.model.POI;

import java.util.ArrayList;
import java.util.List;

public class SearchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    /**
     * Rows are copied in by update, so later edits to the caller's list are not seen here.
     */
    private List<PoiBean> mData = new ArrayList<>();
    private LayoutInflater mInflater = null;
    private OnSelectPoiListener listener;
    private OnSelPoiListener itemListener;
    private String keyWord;
    private List<Floor> mFloorList;

    public SearchAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
        mContext = context;
    }

    public SearchAdapter(Context context, List<Floor> floorList) {
        mInflater = LayoutInflater.from(context);
        mContext = context;
        mFloorList = floorList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // view type 1: POI row, 0: floor header, anything else: full POI row
        if (viewType == 1) {
            return new YePoiViewHolder(mInflater.inflate(R.layout.item_ye_poi, null));
        } else if (viewType == 0) {
            return new YeFloorViewHolder(mInflater.inflate(R.layout.item_ye_floor, null));
        } else {
            return new YeaLLViewHolder(mInflater.inflate(R.layout.item_poi_select, null));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final PoiBean bean = mData.get(position);
        if (holder instanceof YeFloorViewHolder) {
            YeFloorViewHolder floorViewHolder = (YeFloorViewHolder) holder;
            // Only the first row hides the divider line; the else branch shows it again on
            // recycled holders.
            if(position == 0){
                floorViewHolder.vLine.setVisibility(View.GONE);
            }else {
                floorViewHolder.vLine.setVisibility(View.VISIBLE);
            }
            floorViewHolder.tvYeFloor.setText(bean.getFloor());
        } else if (holder instanceof YePoiViewHolder) {
            YePoiViewHolder poiViewHolder = (YePoiViewHolder) holder;
            final POI poi = bean.getPOI();
            poiViewHolder.stvYeName.setText(poi.getName());
            poiViewHolder.tvYeSet.setText("↑到这去");
            // Handlers are set again on each bind so that a recycled holder reports the POI now at
            // its position.
            poiViewHolder.tvYeSet.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onclick(poi);
                    }
                }
            });
            poiViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemListener != null) {
                        itemListener.onItemSelected(poi);
                    }
                }
            });
        } else if (holder instanceof YeaLLViewHolder) {
            YeaLLViewHolder selectPoiViewHolder = (YeaLLViewHolder) holder;
            final POI poi = bean.getPOI();
            // A null name becomes an empty string here, while the short POI row passes the name
            // unchecked.
            String name = poi.getName() == null ? "" : poi.getName();
            selectPoiViewHolder.stvSelectName.setSpannaleText(keyWord, name);
            // With a floor list, the floor code is shown by its alias; if no floor matches, the
            // text is left empty, also on a recycled row.
            if (mFloorList != null && mFloorList.size() > 0) {
                selectPoiViewHolder.tvSelectFloor.setText("");
                for (Floor floor : mFloorList) {
                    // A POI with a null floor matches nothing and keeps the empty text; for
                    // example, floors F1 with alias 1F and B1 with alias B1, and a POI on B1, show
                    // B1.
                    if (poi.getFloor() != null && floor.getFloor().equals(poi.getFloor())) {
                        selectPoiViewHolder.tvSelectFloor.setText(floor.getFloorAlias());
                        break;
                    }
                }
            } else {
                // With no floor list the raw floor value is shown, and null becomes empty text.
                String floor = poi.getFloor() == null ? "" : poi.getFloor();
                selectPoiViewHolder.tvSelectFloor.setText(floor);
            }
            selectPoiViewHolder.tvSelectSet.setText("↑到这去");
            selectPoiViewHolder.tvSelectSet.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onclick(poi);
                    }
                }
            });
            selectPoiViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemListener != null) {
                        itemListener.onItemSelected(poi);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The bean's type is returned as is, so it alone decides the layout; for example, a bean
        // of type 2 gets the full row.
        return mData.get(position).getType();
    }

    public void update(String keyWord, List<PoiBean> list) {
        // A null list is ignored and also keeps the old keyword; an empty list clears all rows.
        if (list != null) {
            this.keyWord = keyWord;
            mData.clear();
            mData.addAll(list);
            notifyDataSetChanged();
        }
    }

    /**
     * Click handlers read these fields when tapped, so new listeners reach rows already bound; a
     * null listener makes its taps do nothing.
     */
    public void setListener(OnSelectPoiListener listener, OnSelPoiListener itemListener) {
        this.listener = listener;
        this.itemListener = itemListener;
    }
}
