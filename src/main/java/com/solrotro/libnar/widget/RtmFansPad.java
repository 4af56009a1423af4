/*
 * Lays its children out as a fan of square items around a pivot beside a target rectangle, and
 * animates the fan opening outward. setPosition stores the rectangle, resets scaler to zero and
 * starts a handler loop that requests a layout every 120 ms. Each onLayout moves scaler part of
 * the way toward 4 and places children on an arc whose radius grows with it. The fan opens to the
 * left unless the rectangle sits near the left edge, and leaving the window drops pending loop
 * messages.
 */
package com.solrotro.libnar.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;

import com.jalbemex.core.utils.Utils;

public class RtmFansPad extends ViewGroup {

    float degrees = 0;

    int perDegrees = 30;

    private float scaler = 0;

    private DecelerateInterpolator mInterpolator;

    /**
     * Used directly as layout coordinates; while null, onLayout places nothing.
     */
    private Rect position;

    private boolean isLeft = true;

    /**
     * Pixels after dp conversion; it also fixes the final fan radius at twice this value.
     */
    private int itemSize = 100;

    public RtmFansPad(Context context, int itemSize) {
        super(context);
        this.itemSize = Utils.dp2px(context,itemSize);
        mInterpolator = new DecelerateInterpolator();
    }

    public void setPosition(Rect position) {
        scaler = 0;
        this.position = position;
        mHandler.sendEmptyMessage(1);
    }

    public void setItemSize(int itemSize) {
        this.itemSize = Utils.dp2px(getContext(), itemSize);
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Relayout repeats every 120 ms until onLayout has pushed scaler up to 4; onLayout is
            // what raises it. A pad taken off the window stops asking.
            if (scaler < 4) {
                requestLayout();
                mHandler.sendEmptyMessageDelayed(1, 120);
            }
        }
    };

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mHandler.removeMessages(1);
    }

    /**
     * Centers a square of side size at distance radius and angle degrees from (x, y); screen y
     * grows downward, so 90 degrees lands below the pivot and 180 to its left.
     */
    private RectF computeChildFrame(float x, float y, int radius, float degrees, int size) {
        double childCenterX = x + radius
                * Math.cos(Math.toRadians(degrees));
        double childCenterY = y + radius
                * Math.sin(Math.toRadians(degrees));

        return new RectF((float) (childCenterX - size / 2), (float) (childCenterY - size / 2),
                (float) (childCenterX + size / 2), (float) (childCenterY + size / 2));
    }

    @Override
    @SuppressLint("NewApi")
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Every child is measured with this view's own specs, while the pad's own size follows
        // those specs rather than its children.
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (position == null)
            return;
        float dd = itemSize * 2;

        // Example: 100 px items give dd 200, so a rectangle whose left edge is under 220 px opens
        // its fan to the right.
        if (position.left < dd + 20) {
            isLeft = false;
        } else {
            isLeft = true;
        }
        int childCount = getChildCount();
        Point pos = null;

        if (isLeft) {
            // The pivot is 44 dp inside the left edge at the vertical middle; angles run from 90
            // to 270, sweeping from below, through left, to above.
            pos = new Point(position.left + Utils.dp2px(getContext(),44), position.centerY());
            if (childCount == 2) {
                degrees = 150;
                perDegrees = 60;
            } else if (childCount == 3) {
                degrees = 135;
                perDegrees = 45;
            } else {
                degrees = 90;
                // A single child has no step. With 5 children the step is 45 degrees across a 180
                // degree sweep.
                perDegrees = childCount > 1 ? 180 / (childCount - 1) : 0;
            }
        } else {
            pos = new Point(position.right - Utils.dp2px(getContext(),44), position.centerY());
            if (childCount == 2) {
                degrees = -30;
                perDegrees = 60;
            } else if (childCount == 3) {
                degrees = -45;
                perDegrees = 45;
            } else {
                degrees = -90;
                perDegrees = childCount > 1 ? 180 / (childCount - 1) : 0;
            }
        }
        // The interpolation of 0.3 is 0.51, so scaler goes 0, 2.04, 3.04, 3.53, closing about half
        // the remaining gap on each pass.
        scaler += (4 - scaler) * mInterpolator.getInterpolation(0.3f);
        if (scaler > 4) {
            scaler = 4;
        }
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            float d = degrees + perDegrees * i;
            // Radius is dd / 4 * scaler, reaching dd at scaler 4; with 100 px items the first pass
            // puts centers 102 px from the pivot.
            RectF rect = computeChildFrame(pos.x, pos.y, (int) (dd / 4 * scaler), d,
                    itemSize);
            child.layout((int) rect.left, (int) rect.top, (int) rect.right, (int) rect.bottom);
        }
    }

}
