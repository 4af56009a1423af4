/*
 * Festival decoration that gives the base view its greeting and a golden colour, and draws each
 * shape as a flag-shaped rectangle.
 */
package com.solrotro.libnar.widget.festival;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;

/**
 * National Day: golden flags.
 */
public class NationalDay extends FestivalView {

    public NationalDay(Context context) {
        super(context, "国庆快乐", Color.rgb(250, 210, 0));
    }

    @Override
    protected void drawShape(Canvas canvas, float x, float y, float r) {
        // Rectangle 2r wide and 4r/3 tall, centred on (x, y); for r = 30 it spans x-30..x+30 and
        // y-20..y+20.
        canvas.drawRect(x - r, y - r * 2 / 3, x + r, y + r * 2 / 3, paint);
    }
}
