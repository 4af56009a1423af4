/*
 * Festival decoration that gives the base view its greeting and a pink colour, and draws each
 * shape as a heart built from two circles and a triangle.
 */
package com.solrotro.libnar.widget.festival;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Path;

/**
 * Valentine's Day: pink hearts.
 */
public class ValentineDay extends FestivalView {

    public ValentineDay(Context context) {
        super(context, "情人节快乐", Color.rgb(240, 90, 150));
    }

    @Override
    protected void drawShape(Canvas canvas, float x, float y, float r) {
        // The two lobes: circles of radius r/2 centred at x - r/2 and x + r/2, together spanning x
        // - r to x + r.
        canvas.drawCircle(x - r / 2, y, r / 2, paint);
        canvas.drawCircle(x + r / 2, y, r / 2, paint);
        // A new path is built on every call; its triangle runs along the lobes' centre line from x
        // - r to x + r and down to the point at (x, y + r), below because screen y grows downward.
        Path heart = new Path();
        heart.moveTo(x - r, y);
        heart.lineTo(x + r, y);
        heart.lineTo(x, y + r);
        heart.close();
        canvas.drawPath(heart, paint);
    }
}
