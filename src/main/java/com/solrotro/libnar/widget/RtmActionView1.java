/*
 * An image view that, when clicked, passes the action string given at construction to an optional
 * callback. The callback is read on each click, so it can be set or replaced at any time.
 */
package com.solrotro.libnar.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.view.View;

public class RtmActionView1 extends AppCompatImageView {
    private OnClickCallBack callBack;
    private String action;

    public void setOnClickCallBack(OnClickCallBack callBack) {
        this.callBack = callBack;
    }

    public RtmActionView1(Context context, String action) {
        super(context);
        this.action = action;

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callBack != null) {
                    callBack.onClick(action);
                }
            }
        });
    }

    /**
     * This interface is separate from the one in RtmActionView, so a listener for one does not fit
     * the other.
     */
    interface OnClickCallBack {
        void onClick(String action);
    }
}
