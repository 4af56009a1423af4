/*
 * A clickable row inflated from a layout with an icon and a label. When the row is clicked, the
 * action string given at construction is passed to an optional callback; the icon and text are set
 * afterward through the two setters.
 */
package com.solrotro.libnar.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solrotro.libnar.R;

public class RtmActionView extends RelativeLayout {
    /**
     * It may be null; clicks are ignored until a callback is set.
     */
    private OnClickCallBack callBack;
    private TextView textView;
    private ImageView imageView;
    private String action;

    public void setOnClickCallBack(OnClickCallBack callBack) {
        this.callBack = callBack;
    }

    public RtmActionView(Context context, String action) {
        super(context);
        // Attaching to this view adds the layout's children directly, so the findViewById calls
        // that follow can find them.
        LayoutInflater.from(context).inflate(R.layout.i_ar_action_lay, this, true);
        this.action = action;
        imageView = findViewById(R.id.iv_action);
        textView = findViewById(R.id.tv_action);
        // The callback is read on each click, so one set or replaced after construction takes
        // effect.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callBack != null) {
                    callBack.onClick(action);
                }
            }
        });
    }

    public void setTextView(String textView) {
        this.textView.setText(textView);
    }

    public void setImageView(int resID) {
        this.imageView.setImageResource(resID);
    }

    /**
     * This interface is separate from the one in RtmActionView1, so a listener for one does not
     * fit the other.
     */
    interface OnClickCallBack {
        void onClick(String action);
    }
}
