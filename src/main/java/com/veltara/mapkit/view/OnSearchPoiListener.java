/*
 * Callback that hands one IconBean to its listener on click.
 */
package com.veltara.mapkit.view;

import com.veltara.mapkit.model.IconBean;

public interface OnSearchPoiListener {
    void onclick(IconBean iconBean);
}
