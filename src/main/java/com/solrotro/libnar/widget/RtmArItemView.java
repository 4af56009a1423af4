/*
 * Builds one on-screen label for a POI by inflating a layout into itself, showing the POI's name,
 * its distance in whole metres and an icon chosen from its category id. The constructor keeps the
 * icon and distance views and applies the shop icon as the default. Later calls to setIcon and
 * updateDistance rewrite those two views in place, so a label can be moved and refreshed without
 * being rebuilt.
 */
package com.solrotro.libnar.widget;

import android.content.Context;
import android.graphics.Point;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalbemex.common.model.POI;
import com.solrotro.libnar.R;

public class RtmArItemView extends RtmArItem{
	
	private ImageView iconView;
	private TextView disView;
	
	public RtmArItemView(Context context, POI poi,float dis, Point position) {
		super(context,poi,dis,position);
		LayoutInflater.from(context).inflate(R.layout.i_ar_item_lay,this, true);
		iconView = (ImageView) findViewById(R.id.cls);
		TextView nameView = (TextView) findViewById(R.id.name);
		nameView.setText(poi.getName());
		disView = (TextView) findViewById(R.id.dis);
		// Distance is rounded to whole metres, here and in updateDistance.
		disView.setText("距离"+Math.round(dis)+"米");
		
		setIcon(R.drawable.rtm_ar_ic_poi_shangpu);
	}
	
	/**
	 * Category ids that start with 1901 get one of two icons, a few exact ids get fixed icons, and
	 * anything else gets defRiD, including a null or empty id. So a category match overrides
	 * whatever icon the caller passes. For example, 190106 shows rtm_ar_ic_mother, 190105 shows
	 * rtm_ar_ic_toilet, and 190208 falls through to defRiD.
	 */
	public void setIcon(int defRiD){
		String cateId = getPoi().getCategroyId();
		
		if(!TextUtils.isEmpty(cateId)){
			
			if(cateId.startsWith("1901")){
				if(cateId.equals("190106")){
					iconView.setImageResource(R.drawable.rtm_ar_ic_mother);
				}else{
					iconView.setImageResource(R.drawable.rtm_ar_ic_toilet);
				}
			}else if(cateId.equals("190201") || cateId.equals("190204")){
				iconView.setImageResource(R.drawable.rtm_ar_ic_elevator);
			}else if(cateId.equals("190202")){
				iconView.setImageResource(R.drawable.rtm_ar_ic_escalator);
			}else if(cateId.equals("190206") || cateId.equals("190207")){
				iconView.setImageResource(R.drawable.rtm_ar_ic_exit);
			}else if(cateId.equals("190203")){
				iconView.setImageResource(R.drawable.rtm_ar_ic_louti);
			}else{
				iconView.setImageResource(defRiD);
			}
			
		}else{
			iconView.setImageResource(defRiD);
		}
		
	}
	
	public void updateDistance(float dis){
		disView.setText("距离"+Math.round(dis)+"米");
	}

}
