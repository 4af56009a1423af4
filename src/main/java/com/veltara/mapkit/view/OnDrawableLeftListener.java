/*
 * Called by DrawableTextView when a lift lands on its left icon.
 */
package com.veltara.mapkit.view;

public interface OnDrawableLeftListener {
    void onDrawableLeftClick();
}
