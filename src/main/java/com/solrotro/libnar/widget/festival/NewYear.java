/*
 * Festival decoration that gives the base view its greeting and a red colour, and draws each shape
 * as an oval lantern body with a small cap on top.
 */
package com.solrotro.libnar.widget.festival;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;

/**
 * New Year's Day: red lanterns.
 */
public class NewYear extends FestivalView {

    public NewYear(Context context) {
        super(context, "新年快乐", Color.rgb(230, 30, 40));
    }

    @Override
    protected void drawShape(Canvas canvas, float x, float y, float r) {
        // Lantern body: an oval 2r wide and 1.5r tall centred on (x, y), so its top edge is at y -
        // 3r/4.
        canvas.drawOval(new RectF(x - r, y - r * 3 / 4, x + r, y + r * 3 / 4), paint);
        // Cap 2r/3 wide from y - r down to the oval's top edge; for r = 12 it spans x-4..x+4 and
        // y-12..y-9.
        canvas.drawRect(x - r / 3, y - r, x + r / 3, y - r * 3 / 4, paint);
    }
}
