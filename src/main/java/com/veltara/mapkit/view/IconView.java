/*
 * Compound view that pairs an icon and a label, inflated from a layout into itself, and shows one
 * of three looks read from styled attributes. The looks are normal (srcId, textNormalColor),
 * pressed (srcFocusId, textFocusColor) and switched (srcChangeId, textChangeColor). A touch down
 * shows the pressed look, and a lift or cancel shows the normal look, unless setPress(true) has
 * been called. setChange picks between the switched and the normal look. isSrc decides whether
 * each image is set as the icon's image content or as its background.
 */
package com.veltara.mapkit.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veltara.mapkit.R;

public class IconView extends LinearLayout {
    private Context context;
    private View root;
    private ImageView icon;
    private TextView text;
    private int srcId = 0;// 正常状态背景图
    private String textStr = null;// 文字描述
    private int srcFocusId = 0;// 按下时背景图
    private int textNormalColor = 0;// 文字颜色
    private int textFocusColor = 0;// 文字颜色
    private int srcChangeId;// 切换状态背景图
    private int textChangeColor;// 文字颜色
    private boolean isChange = false;// 是否处于切换状态
    private boolean isPress = false;// 为true时不显示按下效果
    private boolean isSrc = false;// 是否用src设置图片

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (isPress) {
            // With press looks off, the touch goes straight to LinearLayout's own handling and the
            // look is left as it is.
            return super.onTouchEvent(event);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A zero focus id leaves the icon unchanged, and the text is recolored only when
                // textStr is non-empty, so nothing is set from an attribute that was left out.
                if (srcFocusId != 0) {
                    if (isSrc) {
                        icon.setImageResource(srcFocusId);
                    } else {
                        icon.setBackgroundResource(srcFocusId);
                    }
                }
                if (!TextUtils.isEmpty(textStr)) {
                    text.setText(textStr);
                    text.setTextColor(textFocusColor);
                }
                break;

            // A lift or a cancelled touch always resets to the normal look, even while switched, so
            // a switched view loses that look after a tap.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (srcId != 0) {
                    if (isSrc) {
                        icon.setImageResource(srcId);
                    } else {
                        icon.setBackgroundResource(srcId);
                    }
                }
                if (!TextUtils.isEmpty(textStr)) {
                    text.setText(textStr);
                    text.setTextColor(textNormalColor);
                }
                break;
        }
        return super.onTouchEvent(event);
    }

    public IconView(Context context) {
        this(context, null);
    }

    public IconView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // This must run before the attributes are applied, because setChange at the end writes
        // into icon and text.
        init();
        TypedArray t = context.obtainStyledAttributes(attrs,
                R.styleable.IconView);
        srcId = t.getResourceId(R.styleable.IconView_src, 0);
        srcChangeId = t.getResourceId(R.styleable.IconView_src_change, 0);
        textStr = t.getString(R.styleable.IconView_text);
        srcFocusId = t.getResourceId(R.styleable.IconView_src_focus, 0);
        textNormalColor = t.getColor(R.styleable.IconView_text_normal_color, Color.parseColor("#909090"));
        textChangeColor = t.getColor(R.styleable.IconView_text_change_color, Color.parseColor("#e1297f"));
        textFocusColor = t.getColor(R.styleable.IconView_text_focus_color, Color.parseColor("#e1297f"));

        // The value is read into a local rather than the field, so that setChange below both
        // stores it and draws the matching look.
        boolean isChange = t.getBoolean(R.styleable.IconView_is_focus, false);
        isSrc = t.getBoolean(R.styleable.IconView_is_src, false);
        t.recycle();
        setChange(isChange);
    }

    private void init() {
        root = LayoutInflater.from(context).inflate(R.layout.v_icon_lay, this, true);
        icon = root.findViewById(R.id.icon);
        text = root.findViewById(R.id.text);
    }

    public void setPress(boolean isPress) {
        this.isPress = isPress;
    }

    /**
     * This only sets how the next look change applies an image; the image already shown stays as
     * it was set.
     */
    public void setImageSrc(boolean isSrc) {
        this.isSrc = isSrc;
    }

    /**
     * When isChange is true, this uses srcChangeId and textChangeColor, otherwise srcId and
     * textNormalColor. The field read by getChange is updated in both cases, even when a zero id
     * or empty text means nothing is redrawn.
     */
    public void setChange(boolean isChange) {
        this.isChange = isChange;
        if (isChange) {
            if (srcChangeId != 0) {
                if (isSrc) {
                    icon.setImageResource(srcChangeId);
                } else {
                    icon.setBackgroundResource(srcChangeId);
                }
            }
            if (!TextUtils.isEmpty(textStr)) {
                text.setText(textStr);
                text.setTextColor(textChangeColor);
            }
        } else {
            if (srcId != 0) {
                if (isSrc) {
                    icon.setImageResource(srcId);
                } else {
                    icon.setBackgroundResource(srcId);
                }
            }
            if (!TextUtils.isEmpty(textStr)) {
                text.setText(textStr);
                text.setTextColor(textNormalColor);
            }
        }
    }

    public boolean getChange() {
        return isChange;
    }
}
