/*
 * Callback with a single clear notification that takes no arguments.
 */
package com.veltara.mapkit.view;

public interface OnTextClearListener {
    void clear();
}
