/*
 * Checks the library's own views on a plain Robolectric activity: IconView colours through touch
 * and change state, MyViewPager and SmartImageView heights from their ratios, SpannaleTextView
 * keyword colouring, DrawableTextView taps on its compound drawables, and BasePager's banner
 * image. Heights are read in two ways: by measuring with an exact width and an open height, or by
 * laying the view out in the activity and idling the main looper.
 */
package com.veltara.mapkit.view;

import android.app.Activity;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.veltara.mapkit.BasePager;
import com.veltara.mapkit.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ControlsTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * An exact width with an UNSPECIFIED height lets the view pick its own height, e.g. ratio 1.5
     * at width 300 gives 200.
     */
    private static int measureHeight(View view, int width) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        return view.getMeasuredHeight();
    }

    @Test
    public void theLibrarysOwnControlsInflateWithTheirAttributesAndDoTheirOneThing() {
        AttributeSet attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.text, "导航")
                .addAttribute(R.attr.src, "@drawable/ic_pl_image").addAttribute(R.attr.text_normal_color, "#909090")
                .addAttribute(R.attr.text_focus_color, "#E1297F").addAttribute(R.attr.text_change_color, "#1E6EF0").build();
        IconView icon = new IconView(activity, attrs);
        TextView label = (TextView) icon.findViewById(R.id.text);
        assertEquals("导航", label.getText().toString());
        assertEquals(0xFF909090, label.getCurrentTextColor());
        // A down touch switches the label to the focus colour; setChange(true) afterwards gives
        // the change colour in its place.
        icon.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertEquals(0xFFE1297F, label.getCurrentTextColor());
        icon.setChange(true);
        assertEquals(0xFF1E6EF0, label.getCurrentTextColor());
        assertNotNull(icon.findViewById(R.id.icon).getBackground());

        MyViewPager pager = new MyViewPager(activity, Robolectric.buildAttributeSet().addAttribute(R.attr.ratio, "1.5").build());
        assertEquals(200, measureHeight(pager, 300));
        SmartImageView banner = new SmartImageView(activity);
        activity.setContentView(banner, new ViewGroup.LayoutParams(243, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Idling runs the pending layout pass so getHeight is current: 100 px at width 243 before
        // a ratio is set, then 243 after setRatio(1f), a square.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(100, banner.getHeight());
        banner.setRatio(1f);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(243, banner.getHeight());

        SpannaleTextView name = new SpannaleTextView(activity);
        name.setSpannaleText("frog", "Blue Frog");
        Spanned text = (Spanned) name.getText();
        ForegroundColorSpan span = text.getSpans(0, text.length(), ForegroundColorSpan.class)[0];
        // "Blue " is five characters, so the keyword "frog" matched "Frog" from index 5 even
        // though the case differs.
        assertEquals(5, text.getSpanStart(span));
        assertEquals(0xFFFF5151, span.getForegroundColor());
        // An empty keyword leaves the plain name.
        name.setSpannaleText("", "Ashley");
        assertEquals("Ashley", name.getText().toString());

        // In a card 100 px from the screen's edge: taps at the left icon, the text and the right icon.
        FrameLayout screen = new FrameLayout(activity);
        FrameLayout card = new FrameLayout(activity);
        DrawableTextView tappable = new DrawableTextView(activity);
        tappable.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_tips_error, 0, R.drawable.ic_tips_warning, 0);
        card.addView(tappable);
        screen.addView(card);
        // Layout is set by hand so the offsets are known: the card spans 100 to 300 on the screen,
        // and the view fills the card.
        screen.layout(0, 0, 400, 60);
        card.layout(100, 0, 300, 60);
        tappable.layout(0, 0, 200, 60);
        final AtomicInteger taps = new AtomicInteger();
        tappable.setOnDrawableLeftListener(new OnDrawableLeftListener() {
            public void onDrawableLeftClick() {
                taps.addAndGet(1);
            }
        });
        tappable.setOnDrawableRightListener(new OnDrawableRightListener() {
            public void onDrawableRightClick() {
                taps.addAndGet(10);
            }
        });
        // Screen x 104, 200 and 296 are local x 4 (left icon), 100 (text) and 196 (right icon)
        // once the card's offset of 100 is removed.
        for (int x : new int[]{104, 200, 296}) {
            screen.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 30, 0));
            screen.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, 30, 0));
        }
        // Left adds 1 and right adds 10, so 11 means each icon fired exactly once and the middle
        // tap fired neither.
        assertEquals(11, taps.get());

        assertNotNull(new BasePager(activity).ivBanner.getDrawable());
    }
}
