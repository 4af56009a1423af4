/*
 * Gives FestivalView a green greeting and a triangular tree shape.
 */
package com.solrotro.libnar.widget.festival;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Path;

/**
 * Christmas: green trees.
 */
public class ChristamsDay extends FestivalView {

    public ChristamsDay(Context context) {
        super(context, "圣诞快乐", Color.rgb(30, 150, 60));
    }

    @Override
    protected void drawShape(Canvas canvas, float x, float y, float r) {
        Path tree = new Path();
        // The apex sits r above the centre and the base r below, 2r wide, so the tree fills the 2r
        // box drawShape is given.
        tree.moveTo(x, y - r);
        tree.lineTo(x + r, y + r);
        tree.lineTo(x - r, y + r);
        tree.close();
        canvas.drawPath(tree, paint);
    }
}
