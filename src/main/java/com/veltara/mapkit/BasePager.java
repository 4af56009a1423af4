/*
 * Base page that builds its view once, in the constructor, from the detail layout with a
 * placeholder banner image; initData does nothing here.
 */
package com.veltara.mapkit;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

public class BasePager {

	public Context mContext;
	public View rootView;
	public ImageView ivBanner;

	public BasePager(Context context) {
		mContext = context;
		rootView = initView();
	}

	protected View initView() {
		View view = View.inflate(mContext, R.layout.item_detail, null);
		ivBanner = (ImageView) view.findViewById(R.id.iv_banner);
		ivBanner.setImageResource(R.drawable.ic_pl_image);
		return view;
	}

	public void initData() {
		
	}

}
