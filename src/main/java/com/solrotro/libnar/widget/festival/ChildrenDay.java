/*
 * Gives FestivalView a blue greeting and a balloon shape.
 */
package com.solrotro.libnar.widget.festival;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;

/**
 * Children's Day: blue balloons.
 */
public class ChildrenDay extends FestivalView {

    public ChildrenDay(Context context) {
        super(context, "六一快乐", Color.rgb(30, 150, 240));
    }

    @Override
    protected void drawShape(Canvas canvas, float x, float y, float r) {
        // With r = 30 the circle has radius 20 centred at y - 10, spanning y - 30 to y + 10, and
        // the string runs from y + 10 to y + 30.
        canvas.drawCircle(x, y - r / 3, r * 2 / 3, paint);
        canvas.drawLine(x, y + r / 3, x, y + r, paint);
    }
}
