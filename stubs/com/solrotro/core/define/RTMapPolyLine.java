package com.solrotro.core.define;

/**
 * STAND-IN for the native map engine's line type: points in map units, a style (1 route, 2 guide
 * line) and a width in pixels.
 */
public class RTMapPolyLine {

    public final RTMapPointF[] points;
    public final int style;
    public final int width;

    public RTMapPolyLine(RTMapPointF[] points, int style, int width) {
        this.points = points;
        this.style = style;
        this.width = width;
    }
}
