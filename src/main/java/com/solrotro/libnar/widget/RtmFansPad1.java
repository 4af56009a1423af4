/*
 * Arranges its children as a fan of square items on an arc beside a target rectangle and animates
 * the arc widening. setPosition stores the rectangle, zeroes scaler and starts a handler loop that
 * requests a layout every 120 ms; each onLayout moves scaler toward 4 and lays children out at a
 * radius proportional to it. The pivot sits 22 dp inside whichever rectangle edge the fan opens
 * from, and pending loop messages are dropped when the view leaves the window.
 */
package com.solrotro.libnar.widget;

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

public class RtmFansPad1 extends ViewGroup {

    float degrees = 0;

    int perDegrees = 30;

    private float scaler = 0;

    private DecelerateInterpolator mInterpolator;

    private Rect position;

    private boolean isLeft = true;

    private int itemSize = 100;

    public RtmFansPad1(Context context, int itemSize) {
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
            // Keeps scheduling a relayout every 120 ms until onLayout has raised scaler to 4, or
            // until the pad is taken off the window.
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
     * grows downward, so 90 is below the pivot and -90 above.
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
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (position == null)
            return;
        float dd = itemSize * 2;

        // With 100 px items dd is 200, and any rectangle starting left of 220 px gets a fan
        // opening right, with angles from -90 to 90 (above, right, below).
        if (position.left < dd + 20) {
            isLeft = false;
        } else {
            isLeft = true;
        }
        int childCount = getChildCount();
        Point pos = null;

        if (isLeft) {
            // Two children sit at 150 and 210 degrees and three at 135, 180 and 225, so small fans
            // stay centered on 180, straight left.
            pos = new Point(position.left + Utils.dp2px(getContext(),22), position.centerY());
            if (childCount == 2) {
                degrees = 150;
                perDegrees = 60;
            } else if (childCount == 3) {
                degrees = 135;
                perDegrees = 45;
            } else {
                degrees = 90;
                // A single child has no step. With 4 children the step is 60 degrees.
                perDegrees = childCount > 1 ? 180 / (childCount - 1) : 0;
            }
        } else {
            pos = new Point(position.right - Utils.dp2px(getContext(),22), position.centerY());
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
        // The interpolation of 0.3 is 0.51, so each layout closes about half the remaining gap: 0,
        // 2.04, 3.04, 3.53.
        scaler += (4 - scaler) * mInterpolator.getInterpolation(0.3f);
        if (scaler > 4) {
            scaler = 4;
        }
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            float d = degrees + perDegrees * i;
            // Radius is itemSize / 2 * scaler, so it reaches twice the item size at scaler 4.
            RectF rect = computeChildFrame(pos.x, pos.y, (int) (dd / 4 * scaler), d,
                    itemSize);
            child.layout((int) rect.left, (int) rect.top, (int) rect.right, (int) rect.bottom);
        }
    }

}
