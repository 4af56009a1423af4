package com.veltara.mapkit.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;

/**
 * The bottom panel of a tapped POI: it slides up when shown and is gone when closed.
 */
public class MyScrollerView extends LinearLayout {

    public MyScrollerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void showNavi() {
        // Only a hidden panel slides in; calling again while it is shown does nothing.
        if (getVisibility() != VISIBLE) {
            setVisibility(VISIBLE);
            // Slides up from its own height below. Before the first layout the height is 0, so 200
            // px is used instead.
            TranslateAnimation slide = new TranslateAnimation(0, 0, getHeight() > 0 ? getHeight() : 200, 0);
            slide.setDuration(200);
            startAnimation(slide);
        }
    }

    /**
     * Hides the panel; nothing happens when it is closed already.
     */
    public void closeNavi() {
        if (getVisibility() == VISIBLE) {
            // Stops a slide still running, so the panel goes at once.
            clearAnimation();
            setVisibility(GONE);
        }
    }
}
