package com.veltara.mapkit.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

public class DrawableTextView extends TextView {

    private OnDrawableLeftListener onDrawableLeftListener;
    private OnDrawableRightListener onDrawableRightListener;

    public DrawableTextView(Context context) {
        super(context);
    }

    public DrawableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DrawableTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only a finger lift is checked, so a press that starts on the icon but lifts elsewhere is
        // handed to the normal text handling.
        if(event.getAction() == MotionEvent.ACTION_UP) {
            Drawable drawable;
            if(onDrawableLeftListener != null) {
                drawable = getCompoundDrawables()[0];
                // The x within the view against the icon's area (the total padding holds the icon).
                if(drawable != null
                        && event.getX() <= getTotalPaddingLeft()) {
                    // Returning true consumes the lift, so the view's own click listener does not
                    // fire for an icon hit.
                    onDrawableLeftListener.onDrawableLeftClick();
                    return true;
                }
            }

            // When both icons are listened to and a touch falls within both regions, the left one
            // wins because it is checked first.
            if(onDrawableRightListener != null) {
                drawable = getCompoundDrawables()[2];
                if(drawable != null
                        && event.getX() >= (getWidth() - getTotalPaddingRight())) {
                    onDrawableRightListener.onDrawableRightClick();
                    return true;
                }
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * Passing null turns off left icon hits and restores normal click handling there. Once an icon
     * listener is set, the view takes touches, so that the lift reaches it.
     */
    public void setOnDrawableLeftListener(OnDrawableLeftListener onDrawableLeftListener) {
        this.onDrawableLeftListener = onDrawableLeftListener;
        if(onDrawableLeftListener != null) {
            setClickable(true);
        }
    }

    public void setOnDrawableRightListener(OnDrawableRightListener onDrawableRightListener) {
        this.onDrawableRightListener = onDrawableRightListener;
        if(onDrawableRightListener != null) {
            setClickable(true);
        }
    }
}
