package com.jalbemex.frm.nmap.utils;

import java.util.LinkedList;

/**
 * Smooths a heading: the mean, on the circle, of the last few angles added.
 */
public class AngleFilter {

    /**
     * Only the last ten angles count; the oldest drops out first.
     */
    private static final int SIZE = 10;

    private final LinkedList<Float> angles = new LinkedList<Float>();

    /**
     * @param radians an angle in radians
     */
    public void add(float radians) {
        angles.add(radians);
        if (angles.size() > SIZE) {
            angles.removeFirst();
        }
    }

    /**
     * The mean angle in radians, from -PI to PI; 0 before any angle was added.
     */
    public float average() {
        // Summing sines and cosines avoids the wrap at PI: 3.1 and -3.1 average to about PI, not
        // 0. With no angles, atan2(0, 0) gives 0.
        double sin = 0;
        double cos = 0;
        for (float a : angles) {
            sin += Math.sin(a);
            cos += Math.cos(a);
        }
        return (float) Math.atan2(sin, cos);
    }
}
