package com.jalbemex.frm.nmap.utils;

public class RtmMath {

    /**
     * The foot of the perpendicular from P on the line through A and B, as {x, y}; A itself when
     * A and B coincide.
     */
    public static float[] getVerticalPoint(float px, float py, float ax, float ay, float bx, float by) {
        float dx = bx - ax;
        float dy = by - ay;
        // len is the squared length; zero means A equals B, where t would divide by zero.
        float len = dx * dx + dy * dy;
        if (len == 0) {
            return new float[]{ax, ay};
        }
        // t places the foot along AB, A at 0 and B at 1; P(1,5), A(0,0), B(2,0) give t 0.5 and
        // (1,0).
        float t = ((px - ax) * dx + (py - ay) * dy) / len;
        return new float[]{ax + t * dx, ay + t * dy};
    }

    /**
     * Whether a point F of the line through A and B lies between A and B.
     */
    public static boolean getNearlyPoint(float fx, float fy, float ax, float ay, float bx, float by) {
        return (fx - ax) * (fx - bx) + (fy - ay) * (fy - by) <= 0;
    }
}
