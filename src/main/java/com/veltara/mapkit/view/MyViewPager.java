/*
 * ViewPager whose height is derived from its width. onMeasure divides the width by ratio, which
 * comes from a styled attribute and defaults to 2. It truncates the result and forces that height
 * exactly before measuring the pager and its children, so 1000 wide with ratio 3 gives 333 high.
 */
package com.veltara.mapkit.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

import com.veltara.mapkit.R;

public class MyViewPager extends ViewPager {

	private float ratio = 2;// 宽高比例

	public MyViewPager(Context context) {
		this(context, null);
	}

	public MyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray t = context.obtainStyledAttributes(attrs,
				R.styleable.MyViewPager);
		ratio = t.getFloat(R.styleable.MyViewPager_ratio, 2f);
		t.recycle();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The height is this pass's width divided by the ratio.
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        heightMeasureSpec = MeasureSpec.makeMeasureSpec((int) (widthSize / ratio),
                MeasureSpec.EXACTLY);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		measureChildren(widthMeasureSpec, heightMeasureSpec);
	}

}
