/*
 * Festival decoration that gives the base view its greeting text and a golden colour, and draws
 * each shape as a circle.
 */
package com.solrotro.libnar.widget.festival;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;

/**
 * Mid-Autumn Festival: golden moons.
 */
public class MidAutumn extends FestivalView {

    public MidAutumn(Context context) {
        super(context, "中秋快乐", Color.rgb(250, 200, 40));
    }

    @Override
    protected void drawShape(Canvas canvas, float x, float y, float r) {
        // A circle of radius r centred on (x, y), drawn with the paint inherited from the base
        // view.
        canvas.drawCircle(x, y, r, paint);
    }
}
