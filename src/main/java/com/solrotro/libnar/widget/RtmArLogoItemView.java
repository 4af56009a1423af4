/*
 * Builds an AR marker for a logo point: it inflates its layout into itself, shows the point's face
 * image and labels the distance rounded to a whole number.
 */
package com.solrotro.libnar.widget;

import android.content.Context;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrotro.libnar.R;
import com.solrotro.libnar.entity.LogoPOI;

public class RtmArLogoItemView extends RtmArItem {

    private ImageView face;
    private TextView disView;

    public RtmArLogoItemView(Context context, LogoPOI poi, float distance, Point position) {
        super(context, poi, distance, position);
        LayoutInflater.from(context).inflate(R.layout.i_ar_logo_item_lay, this, true);
        face = (ImageView) findViewById(R.id.face);
        disView = (TextView) findViewById(R.id.distance);
        face.setImageResource(poi.getFaceId());
        // Runs only after disView is looked up; later calls to updateDistance refresh the same
        // label whenever the distance changes.
        updateDistance(distance);
    }

    public void updateDistance(float distance) {
        disView.setText("距离" + Math.round(distance) + "米");
    }
}
