/*
 * Hands a listener a touch on the map as a MotionEvent.
 */
package com.jalbemex.frm.nmap.ifs;

import android.view.MotionEvent;

public interface OnMapTouchCallBack {

    void OnMapTouch(MotionEvent event);
}
