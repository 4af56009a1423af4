package com.solrotro.libnar;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

/**
 * 暂时只做两个样式:
 * 带icon的toast：
 * 不带图片的toast
 * 需要改变，请在v_ar_tips_lay.xml中改变。
 */
public class TipsToast extends Toast {

    /**
     * A single shared toast, reused so that repeated tips replace each other's text instead of
     * stacking.
     */
    static TipsToast tipsToast;

    public TipsToast(Context context) {
        super(context);
    }

    /**
     * Inflates v_ar_tips_lay; setIcon and setText rely on its tips_icon and tips_msg views.
     */
    public static TipsToast makeText(Context context, CharSequence msg, int duration) {
        TipsToast result = new TipsToast(context);
        LayoutInflater inflate = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflate.inflate(R.layout.v_ar_tips_lay, null);
        TextView tv = (TextView) v.findViewById(R.id.tips_msg);
        tv.setText(msg);
        result.setView(v);
        result.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        result.setDuration(duration);

        return result;
    }

    /**
     * Make a standard toast containing an icon to display the
     * message.
     * @param context  The context to use.  Usually your
     * application or activity object.
     * @param resId The resource id of the string resource to use.  Can be formatted text.
     * @param duration How long to display the message.
     * @throws Resources.NotFoundException
     */
    public static TipsToast makeText(Context context, int resId, int duration) throws Resources.NotFoundException {
        return makeText(context, context.getResources().getText(resId), duration);
    }

    /**
     *  @see #makeText(android.content.Context, int, int)
     *
     * @param context
     * @param resId int类型的图标ID
     * @param msg 需要展示的message文案
     */
    public static void showTips(Context context, int resId, String msg) {
        // Only on versions before ICE_CREAM_SANDWICH is the shared toast cancelled before it is
        // shown again; on later versions it is shown and updated in place.
        if (tipsToast!=null) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                tipsToast.cancel();
            }
        }else {
            tipsToast = makeText(context, msg, Toast.LENGTH_SHORT);
        }
        // The toast is shown first and its icon and text are updated afterwards, so the visible
        // toast reflects the latest call.
        tipsToast.show();
        // A resId of -1 leaves the current icon unchanged.
        tipsToast.setIcon(resId);
        tipsToast.setText(msg);
    }

    /**
     *  @see #makeText(android.content.Context, int, int)
     *
     * @param context
     * @param resId int类型的图标ID
     * @param strResId int类型的string id
     */
    public static void showTips(Context context, int resId, int strResId) {

        if (tipsToast!=null) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                tipsToast.cancel();
            }
        }else {
            tipsToast = makeText(context, strResId, Toast.LENGTH_SHORT);
        }

        tipsToast.show();
        tipsToast.setIcon(resId);
        // This calls Toast.setText(int), which the shown code does not override.
        tipsToast.setText(strResId);
    }

    /**
     * Update the icon of a Toast.  If this Toast wasn't created with
     * {@link #makeText(android.content.Context, int, int)} or it doesn't have an ImageView
     * with id tips_icon, a RuntimeException will be thrown. If resId == -1, don't update.
     *
     * @see #makeText(android.content.Context, int, int)
     */
    public void setIcon(int resId) {
        // -1 is the sentinel meaning the icon should not be changed.
        if (resId == -1) {
            return;
        }
        // Toasts built without a custom view, or whose view lacks the expected ids, fail here with
        // a RuntimeException.
        if (this.getView() == null) {
            throw new RuntimeException("This Toast was not "
                    + "created with Toast.makeText()");
        }
        ImageView iv = (ImageView) this.getView().findViewById(R.id.tips_icon);
        if (iv == null) {
            throw new RuntimeException("This Toast was not "
                    + "created with Toast.makeText()");
        }
        iv.setImageResource(resId);
    }

    /**
     * Update the TextView of a Toast.  If this Toast wasn't created with
     * {@link #makeText(android.content.Context, int, int)} or it doesn't have an TextView
     * with id tips_msg, a RuntimeException will be thrown.
     *
     * @see #makeText(android.content.Context, int, int)
     */
    @Override
    public void setText(CharSequence s) {
        if (this.getView() == null) {
            throw new RuntimeException("This Toast was not "
                    + "created with Toast.makeText()");
        }
        TextView tv = (TextView) this.getView().findViewById(R.id.tips_msg);
        if (tv == null) {
            throw new RuntimeException("This Toast was not "
                    + "created with Toast.makeText()");
        }
        tv.setText(s);
    }
}
