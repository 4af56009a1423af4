/*
 * Called by DrawableTextView when a lift lands on its right icon.
 */
package com.veltara.mapkit.view;

public interface OnDrawableRightListener {
    void onDrawableRightClick();
}
