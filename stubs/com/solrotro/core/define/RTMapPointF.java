package com.solrotro.core.define;

/**
 * STAND-IN for the native map engine's point type: a point in map units.
 */
public class RTMapPointF {

    public final float x;
    public final float y;

    public RTMapPointF(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
