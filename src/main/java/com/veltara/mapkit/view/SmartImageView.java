/*
 * Image view whose height follows its width and a ratio, which is 2.43 unless setRatio changes it.
 * The constructors fetch the display values through init. onMeasure caps the spec width at the
 * first of those values, takes off the left and right padding, and asks for the resulting height
 * exactly, while passing the width spec on unchanged.
 */
package com.veltara.mapkit.view;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.veltara.mapkit.utils.ScreenUtil;

public class SmartImageView extends AppCompatImageView {
    private float ratio = 2.43f;// 宽高比例
    private Context mContext;
    private int[] mDisplay;

    public SmartImageView(Context context) {
        super(context);
        mContext = context;
        init(null, 0);
    }

    public SmartImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init(attrs, 0);
    }

    public SmartImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        init(attrs, defStyle);
    }

    private void init(AttributeSet attrs, int defStyle) {
        mDisplay = ScreenUtil.getDisplay(mContext);
    }

    /**
     * Measures again, so the new ratio sets the height.
     */
    public void setRatio(float ratio) {
        this.ratio = ratio;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        // Take a 1200 spec, a first display value of 1080 and 20 padding on each side. This leaves
        // 1040, and 1040 / 2.43 + 0.5 is about 428.5, which the cast turns into 428.
        widthSize = widthSize > mDisplay[0]?mDisplay[0]:widthSize;
        widthSize = widthSize - getPaddingLeft()
                - getPaddingRight();
        // 高度按宽度和宽高比例计算
        int heightSize = (int) (widthSize / this.ratio + 0.5f);
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.EXACTLY));
    }
}
