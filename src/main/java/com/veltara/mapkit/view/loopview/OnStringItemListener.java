package com.veltara.mapkit.view.loopview;

/**
 * The item the wheel stops at, as shown.
 */
public interface OnStringItemListener {

    /**
     * Called on every turn of the wheel, with the name or alias as shown, not the floor code.
     */
    void onClick(String name);
}
