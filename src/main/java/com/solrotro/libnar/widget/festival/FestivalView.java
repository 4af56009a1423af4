package com.solrotro.libnar.widget.festival;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

/**
 * A festival's decoration over the camera: its greeting across the top and a row of its shapes
 * along both sides, in its colours. It lets touches through.
 */
abstract class FestivalView extends View {

    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final String greeting;
    private final int color;

    FestivalView(Context context, String greeting, int color) {
        super(context);
        this.greeting = greeting;
        this.color = color;
    }

    /**
     * Draws one of the festival's shapes, r pixels in radius, centred at x, y.
     */
    protected abstract void drawShape(Canvas canvas, float x, float y, float r);

    @Override
    protected void onDraw(Canvas canvas) {
        float density = getResources().getDisplayMetrics().density;
        // Sizes are in dp: r is 10 dp, about 30 px at density 3.
        float r = 10 * density;
        paint.setColor(color);
        paint.setTextSize(20 * density);
        paint.setTextAlign(Paint.Align.CENTER);
        // Centred on x, with its baseline 120 dp from the top.
        canvas.drawText(greeting, getWidth() / 2f, 120 * density, paint);
        // Rows start 160 dp down, 4r (40 dp) apart, and stop 200 dp above the bottom; a 700 dp
        // view gets rows at 160, 200 and on to 480 dp.
        for (float y = 160 * density; y < getHeight() - 200 * density; y += 4 * r) {
            // Centres 2r from each edge leave an r-wide margin beside each shape.
            drawShape(canvas, 2 * r, y, r);
            drawShape(canvas, getWidth() - 2 * r, y, r);
        }
    }
}
