package com.solrotro.libnar.widget.festival;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;

/**
 * New Year's Day: red lanterns.
 */
public class NewYear extends FestivalView {

    public NewYear(Context context) {
        super(context, "新年快乐", Color.rgb(230, 30, 40));
    }

    @Override
    protected void drawShape(Canvas canvas, float x, float y, float r) {
        canvas.drawCircle(x, y, r, paint);
    }
}
