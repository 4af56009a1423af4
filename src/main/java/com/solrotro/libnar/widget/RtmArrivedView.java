/*
 * Inflates an arrival banner and puts the point's name in its content text; the empty-string
 * concatenation turns a null name into the text null instead of throwing.
 */
package com.solrotro.libnar.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalbemex.common.model.POI;
import com.solrotro.libnar.R;

public class RtmArrivedView extends RelativeLayout {

    private POI poi;

    public RtmArrivedView(Context context, POI poi) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.i_ar_arrived_lay, this, true);
        this.poi = poi;
        TextView content = (TextView) findViewById(R.id.content);
        content.setText("" + poi.getName());
    }
}
