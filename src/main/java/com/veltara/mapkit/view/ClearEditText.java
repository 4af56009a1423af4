/*
 * Edit box that keeps the right compound drawable from its layout as a clear icon and shows it
 * only while the box holds text. A TextWatcher added in the constructor toggles the icon and
 * forwards each phase of a change to the OnClearTextListener. onTouchEvent treats touches over the
 * icon's area as a clear request and, while the box is disabled, consumes every other touch.
 */
package com.veltara.mapkit.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * An edit box whose right drawable, shown while it holds text, clears it. Text changes go to the
 * OnClearTextListener and a clear to the OnTextClearListener. While disabled it takes no typing,
 * but the clear icon still works.
 */
public class ClearEditText extends AppCompatEditText {

    private Drawable clearIcon;
    private OnClearTextListener etListener;
    private OnTextClearListener clearListener;
    private boolean enable = true;

    public ClearEditText(Context context) {
        this(context, null);
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public ClearEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Index 2 is the right drawable; it is read only here, and showClearIcon always puts back
        // this same object.
        clearIcon = getCompoundDrawables()[2];
        if (clearIcon != null) {
            // setCompoundDrawables draws a drawable with the bounds it already has, so they are
            // set to the intrinsic size; the touch test also uses this width.
            clearIcon.setBounds(0, 0, clearIcon.getIntrinsicWidth(), clearIcon.getIntrinsicHeight());
        }
        // Starts hidden; the watcher shows the icon on the first change that leaves text.
        showClearIcon(false);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (etListener != null) {
                    etListener.before(s.toString(), start, count, after);
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every change, including setText("") from a clear, which hides the icon
                // again.
                showClearIcon(s.length() > 0);
                if (etListener != null) {
                    // The listener gets the number of characters added, not the number replaced.
                    etListener.onTextChanged(s.toString(), start, count);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (etListener != null) {
                    etListener.after(s);
                }
            }
        });
    }

    private void showClearIcon(boolean show) {
        Drawable[] d = getCompoundDrawables();
        // Left, top and bottom drawables are kept; only the right slot changes.
        setCompoundDrawables(d[0], d[1], show ? clearIcon : null, d[3]);
    }

    public void setEtListener(OnClearTextListener listener) {
        etListener = listener;
    }

    public void setClearListener(OnTextClearListener listener) {
        clearListener = listener;
    }

    /**
     * Whether the box takes typing.
     */
    public void setEnable(boolean enable) {
        this.enable = enable;
        // Without focus and cursor the box cannot be typed into; onTouchEvent also consumes its
        // touches while disabled.
        setFocusable(enable);
        setFocusableInTouchMode(enable);
        setCursorVisible(enable);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Drawable shown = getCompoundDrawables()[2];
        // Hit zone from the icon's left edge to the view's right edge: width 400, right padding 16
        // and icon 48 give x >= 336. It exists only while the icon is shown, so an empty box never
        // matches.
        if (shown != null && event.getX() >= getWidth() - getPaddingRight() - shown.getBounds().width()) {
            // Every event in the zone is consumed so the box neither takes focus nor moves the
            // cursor, but only the up event clears.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                // setText("") fires the watcher first, which hides the icon and reports an empty
                // text, before clear() is called.
                setText("");
                if (clearListener != null) {
                    clearListener.clear();
                }
            }
            return true;
        }
        // Disabled boxes consume the touch without passing it to the EditText; enabled ones get
        // normal handling.
        return !enable || super.onTouchEvent(event);
    }
}
