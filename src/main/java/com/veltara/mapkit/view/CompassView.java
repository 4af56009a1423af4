/*
 * Draws a bitmap stretched over the whole view and rotated about the view's centre by the last
 * angle set; both setters invalidate so the next draw uses the new value.
 */
package com.veltara.mapkit.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * The map's compass: its icon turned by the map's angle.
 */
public class CompassView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private Bitmap icon;
    private float angle;

    public CompassView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIcon(Bitmap icon) {
        this.icon = icon;
        invalidate();
    }

    /**
     * @param angle the map's rotation in degrees
     */
    public void setAngle(float angle) {
        this.angle = angle;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (icon == null) {
            return;
        }
        // save and restore keep the rotation from affecting later drawing on the same canvas.
        canvas.save();
        // Positive angles turn clockwise on screen; pivoting at the centre keeps the icon in place
        // while it turns.
        canvas.rotate(angle, getWidth() / 2f, getHeight() / 2f);
        // A null source rect takes the whole bitmap, scaled to the view's size; the filter flag
        // smooths that scaling.
        canvas.drawBitmap(icon, null, new Rect(0, 0, getWidth(), getHeight()), paint);
        canvas.restore();
    }
}
