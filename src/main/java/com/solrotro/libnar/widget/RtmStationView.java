/*
 * Shows one route node as an AR station card: the nearby point name, the node's rounded distance
 * through a formatted string resource, and a route book icon for the node's action. setRouteNode
 * refreshes all three, while setDistance changes only the distance text and leaves the stored node
 * alone. The position is only stored and returned for callers.
 */
package com.solrotro.libnar.widget;

import android.content.Context;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalbemex.frm.nmap.entry.RouteNode;
import com.solrotro.libnar.R;

public class RtmStationView extends RelativeLayout {

    private Point position;

    private TextView disView;
    private TextView contentView;
    private ImageView rbookView;

    private RouteNode node;


    public RtmStationView(Context context, RouteNode node, Point position) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.i_ar_station_lay, this, true);
        this.position = position;
        disView = (TextView) findViewById(R.id.dis);
        contentView = (TextView) findViewById(R.id.content);
        rbookView = (ImageView) findViewById(R.id.rbook);
        // Called after the three views are found, since setRouteNode writes into each of them.
        setRouteNode(node);
    }

    public Point getPosition() {
        return position;
    }

    public void setPosition(Point position) {
        this.position = position;
    }

    public void setDistance(float distance) {
        // Overrides the shown distance without touching node, so a later setRouteNode brings back
        // the node's own distance.
        disView.setText(getContext().getString(R.string.ar_string_distance, Math.round(distance)));
    }

    public void setRouteNode(RouteNode node) {
        this.node = node;
        contentView.setText(node.getNearPoiName());
        disView.setText(getContext().getString(R.string.ar_string_distance, Math.round(this.node.getDistance())));
        setTips();
    }

    // Picks the route book icon for the node's action code
    private void setTips() {
        // Codes outside 1 to 8 change nothing, so the icon from the previous node or the layout
        // stays.
        switch (node.getAction()) {
            case 1:
                rbookView.setImageResource(R.drawable.rtm_ar_ic_rb_go_alone);
                break;
            case 2:
                rbookView.setImageResource(R.drawable.rtm_ar_ic_rb_trun_right);
                break;
            case 3:
                rbookView.setImageResource(R.drawable.rtm_ar_ic_rb_trun_left);
                break;
            case 4:
                rbookView.setImageResource(R.drawable.rtm_ar_ic_rb_elevator_up);
                break;
            case 5:
                rbookView.setImageResource(R.drawable.rtm_ar_ic_rb_elevator_down);
                break;
            case 6:
                rbookView.setImageResource(R.drawable.rtm_ar_ic_rb_escalator_up);
                break;
            case 7:
                rbookView.setImageResource(R.drawable.rtm_ar_ic_rb_escalator_down);
                break;
            case 8:
                rbookView.setImageResource(R.drawable.rtm_ar_ic_rb_endpoint);
                break;
        }
    }

}
