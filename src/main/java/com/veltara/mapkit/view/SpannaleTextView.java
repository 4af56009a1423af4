/*
 * Text view that can color one search term inside its text. setSpannaleText compares lowercased
 * copies of both strings and wraps the first match in a foreground color span from a color
 * resource. When there is no match, it sets the plain value. The constructors only chain to
 * TextView.
 */
package com.veltara.mapkit.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import com.veltara.mapkit.R;

public class SpannaleTextView extends TextView {
    public SpannaleTextView(Context context) {
        this(context,null);
    }

    public SpannaleTextView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SpannaleTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Highlights the first case-insensitive match of pro within value. When either string is empty
     * the value is shown as it is.
     */
    public void setSpannaleText(String pro, String value) {
        if(TextUtils.isEmpty(pro) || TextUtils.isEmpty(value)) {
            setText(value);
            return;
        }
        String proLower = pro.toLowerCase();
        String valueLower = value.toLowerCase();
        if(valueLower.contains(proLower)) {
            int index = valueLower.indexOf(proLower);
            SpannableString spannableString = new SpannableString(value);
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(getResources().getColor(R.color.color_FF5151));
            // The span is set on the original value, starting at the index found in the lowercased
            // copy and running for pro's length. For example, "Park" in "Central park" matches at
            // 8 and colors 8 to 12, and the text keeps its own casing.
            spannableString.setSpan(colorSpan, index, index+pro.length(), Spannable
                    .SPAN_EXCLUSIVE_EXCLUSIVE);
            setText(spannableString);
        } else {
            setText(value);
        }

    }
}
