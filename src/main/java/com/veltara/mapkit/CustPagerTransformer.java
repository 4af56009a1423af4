/*
 * Page transformer that shrinks each ViewPager page and shifts it back toward the middle in
 * proportion to how far its center lies from the pager's center.
 */
package com.veltara.mapkit;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;

public class CustPagerTransformer implements ViewPager.PageTransformer {
	private ViewPager viewPager;
	private int maxTranslateOffsetX;

	public CustPagerTransformer(Context context) {
		maxTranslateOffsetX = dp2px(context, 120);
	}

	@Override
	public void transformPage(View view, float position) {
		if (viewPager == null) {
			// The pager is taken from the first transformed page's parent and kept for later
			// calls.
			viewPager = (ViewPager) view.getParent();
		}
		int leftInScreen = view.getLeft();
		int centerXInViewPager = leftInScreen - viewPager.getScrollX()
				+ view.getMeasuredWidth() / 2 - viewPager.getMeasuredWidth() / 2;
		// Example: in a 1000px pager, a page centered 500px right of the middle gets rate 0.19, so
		// scale 0.81 and a shift of 0.19 times the maximum offset to the left.
		float offsetRate = (centerXInViewPager * 0.38f)
				/ viewPager.getMeasuredWidth();
		float scaleFactor = 1 - Math.abs(offsetRate);
		if (scaleFactor > 0) {
			view.setScaleX(scaleFactor);
			view.setScaleY(scaleFactor);
			view.setTranslationX(-maxTranslateOffsetX * offsetRate);
		}
	}

	private int dp2px(Context context, float dp) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dp * scale + 0.5f);
	}
}
