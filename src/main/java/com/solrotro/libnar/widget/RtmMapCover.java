/*
 * Draws a location marker: a translucent 60 degree wedge from 240 to 300 degrees, which with
 * Android's clockwise angles points straight up, filling an oval the size of the view, plus a
 * centered dot.
 */
package com.solrotro.libnar.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.jalbemex.core.utils.Utils;

public class RtmMapCover extends View {

    private Paint paint;

    private int width;
    private int height;

    public RtmMapCover(Context context) {
        this(context, null);
    }

    public RtmMapCover(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RtmMapCover(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.parseColor("#66ffffff"));
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Cached for onDraw; before the first size change both are zero and the wedge is empty.
        width = w;
        height = h;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(Color.TRANSPARENT);
        RectF rectF = new RectF(0, 0, width, height);
        // Reset each frame because the previous frame left the paint set to the dot color.
        paint.setColor(Color.parseColor("#66ffffff"));
        canvas.drawArc(rectF, 240, 60, true, paint);
        paint.setColor(Color.WHITE);
        // The 5 dp dot drawn over this 6 dp one leaves a 1 dp white ring.
        canvas.drawCircle(width / 2, height / 2, Utils.dp2px(getContext(), 6), paint);
        paint.setColor(Color.BLUE);
        canvas.drawCircle(width / 2, height / 2, Utils.dp2px(getContext(), 5), paint);
    }
}
