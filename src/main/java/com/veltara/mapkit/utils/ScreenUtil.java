/*
 * Converts density-independent pixels to pixels and reads the screen size, both from the context's
 * display metrics.
 */
package com.veltara.mapkit.utils;

import android.content.Context;
import android.util.DisplayMetrics;

public class ScreenUtil {

    public static int dp2px(Context context, float dp) {
        // Adding 0.5 before the int cast rounds to the nearest pixel: 10dp at density 2.75 is 27.5
        // and becomes 28.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * The screen's width and height in pixels.
     */
    public static int[] getDisplay(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return new int[]{dm.widthPixels, dm.heightPixels};
    }
}
