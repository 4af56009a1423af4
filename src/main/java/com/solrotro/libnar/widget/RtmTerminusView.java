/*
 * Shows a destination card with a point's name and its rounded distance plus a unit suffix;
 * updateDistance and setPoi refresh those two texts in place, and the position is only stored for
 * callers.
 */
package com.solrotro.libnar.widget;

import android.content.Context;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalbemex.common.model.POI;
import com.solrotro.libnar.R;

public class RtmTerminusView extends RelativeLayout {

    private POI poi;

    private Point position;

    private TextView content;

    private TextView disView;

    public void updateDistance(float distance){
        // Uses the constructor's format, so refreshed values look like the first one.
        disView.setText(Math.round(distance) + "米");
    }

    public RtmTerminusView(Context context, POI poi,float distance,Point position) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.i_ar_transiting_lay, this, true);
        this.poi = poi;
        this.position = position;
        content = (TextView) findViewById(R.id.content);
        content.setText(poi.getName());

        disView = (TextView) findViewById(R.id.dis);
        disView.setText(Math.round(distance) + "米");
    }

    public POI getPoi() {
        return poi;
    }

    public void setPoi(POI poi) {
        // A null point is ignored, leaving the previous name and point in place.
        if (poi == null)
            return;
        content.setText(poi.getName());
        this.poi = poi;
    }

    public Point getPosition() {
        return position;
    }

    public void setPosition(Point position) {
        this.position = position;
    }

    public void update(){

    }



}
