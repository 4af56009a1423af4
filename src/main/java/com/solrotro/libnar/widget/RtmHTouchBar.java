/*
 * Draws a horizontal slider whose thumb picks an integer between min and max, printing the current
 * value above the thumb and the bounds at the track ends. onSizeChanged fixes the track from
 * padding + minWidth to width - padding - minWidth, where minWidth is the width of five zeros
 * reserved for the end labels. Dragging moves curX, which is clamped to the track and mapped
 * linearly to curProgress, and onDraw only reads these fields. The listener hears the value when
 * the finger lifts.
 */
package com.solrotro.libnar.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.solrotro.libnar.R;

public class RtmHTouchBar extends View {

    private Paint mPaint;
    private Paint tPaint;
    private Paint wPaint;

    private int width;
    private int height;
    private int baseline = 0;
    private float pmHeight = 0;
    private float barWidth = 40;
    private float padding = 30;
    /**
     * Track length in pixels and the divisor that maps thumb position to progress; it is zero
     * until onSizeChanged runs.
     */
    private float barW = 0;
    private float tWidth = 10;
    private float textSize = 40;
    private float minWidth = 0;

    private int barColor = Color.parseColor("#66222222");
    private int sliderInnerColor = Color.parseColor("#26C3C3");
    private int sliderOuterColor = Color.parseColor("#82FAFF");
    private int textColor = Color.WHITE;


    private int max = 100;
    private int min = 30;

    private PointF down = new PointF();

    private int curProgress = min;

    private float curX = 0;

    public RtmHTouchBar(Context context) {
        this(context, null);
    }

    public RtmHTouchBar(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RtmHTouchBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Attributes not set in XML fall back to the field defaults above.
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.RtmHTouchBar, defStyleAttr, 0);
        barWidth = array.getDimension(R.styleable.RtmHTouchBar_hbar_width, barWidth);
        textSize = array.getDimension(R.styleable.RtmHTouchBar_htextSize, textSize);
        barColor = array.getColor(R.styleable.RtmHTouchBar_hbar_color, barColor);
        sliderInnerColor = array.getColor(R.styleable.RtmHTouchBar_hbar_color_slider_inner, sliderInnerColor);
        sliderOuterColor = array.getColor(R.styleable.RtmHTouchBar_hbar_color_slider_outer, sliderOuterColor);
        textColor = array.getColor(R.styleable.RtmHTouchBar_htextColor, textColor);
        array.recycle();
        init();
        // Set after init, so the thumb radius and padding follow the styled bar width; with the
        // default 40, padding is 60.
        tWidth = barWidth;
        padding = tWidth + tWidth / 2;
    }

    private void init() {
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setStrokeWidth(barWidth);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(barColor);
        mPaint.setStrokeCap(Paint.Cap.ROUND);

        tPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        tPaint.setStrokeWidth(tWidth);
        tPaint.setStyle(Paint.Style.FILL);
        tPaint.setColor(Color.parseColor("#FFF100"));

        wPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        wPaint.setColor(textColor);
        wPaint.setTextSize(textSize);
        wPaint.setTextAlign(Paint.Align.CENTER);
        Paint.FontMetricsInt fontMetrics = wPaint.getFontMetricsInt();
        // Baseline for the value text at the top of the view, so its glyphs start near y 0.
        baseline = Math.abs(fontMetrics.ascent) + Math.abs(fontMetrics.leading);

        Rect rect = new Rect();
        // Five zeros size the labels: minWidth reserves that width at each track end and pmHeight
        // pushes the track below the value text.
        wPaint.getTextBounds("00000", 0, "00000".length(), rect);
        pmHeight = rect.height();
        minWidth = rect.width();

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Height comes only from bar width and text height; the height spec is ignored.
        int height = Math.round(barWidth * 3f + pmHeight);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.width = w;
        this.height = h;
        // A resize puts the thumb back at the track's left end, while curProgress keeps its value.
        curX = padding + minWidth;
        barW = width - padding - padding - minWidth - minWidth;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawLine(padding + minWidth, padding + pmHeight,
                width - padding - minWidth, padding + pmHeight, mPaint);

        tPaint.setColor(sliderOuterColor);
        canvas.drawCircle(curX, padding + pmHeight, tWidth, tPaint);

        tPaint.setColor(sliderInnerColor);
        canvas.drawCircle(curX, padding + pmHeight, tWidth / 2f, tPaint);

        wPaint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(curProgress + "", curX, baseline, wPaint);

        wPaint.setTextAlign(Paint.Align.LEFT);
        // Labels sit at the padding and at width - padding, with baselines a third of the text
        // baseline below the track line.
        canvas.drawText(min + "", padding, padding + pmHeight + baseline / 3, wPaint);

        wPaint.setTextAlign(Paint.Align.RIGHT);
        canvas.drawText(max + "", width - padding, padding + pmHeight + baseline / 3, wPaint);

    }

    public int getMax() {
        return max;
    }

    public void setMax(int max) {
        // Only the labels redraw; curProgress and the thumb stay put until the next drag.
        this.max = max;
        postInvalidate();
    }

    public int getMin() {
        return min;
    }

    public void setMin(int min) {
        this.min = min;
        postInvalidate();

    }

    /**
     * Clamping to both track ends keeps the mapped progress within min to max.
     */
    private void setCurX(float x) {
        this.curX = x;
        if (this.curX > width - padding - minWidth) {
            this.curX = width - padding - minWidth;
        }
        if (this.curX < padding + minWidth) {
            this.curX = padding + minWidth;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                down.set(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                // Moves count once the finger is over 15 px horizontally from the down point; down
                // is not reset mid-gesture, so after that every move updates.
                if (Math.abs(event.getX() - down.x) > 15) {
                    setCurX(event.getX());
                    // Linear map, truncated: with barW 600, min 30 and max 100, a thumb 300 px
                    // along gives 0.5 * 70 + 30 = 65.
                    int progress = (int) (((curX - padding - minWidth) / barW) * (max - min) + min);
                    if (progress != curProgress) {
                        curProgress = progress;
                    }
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
                // Fires on every lift, including taps that never moved the thumb, reporting the
                // last value.
                if (listener != null) {
                    listener.onProgressChanged(curProgress);
                }
                break;
        }
        // Consuming the down event keeps later move and up events coming to this view.
        return true;
    }

    public void setOnPorgessChangedListener(OnPorgessChangedListener l) {
        this.listener = l;
    }

    private OnPorgessChangedListener listener;

    public interface OnPorgessChangedListener {
        void onProgressChanged(int progress);
    }
}
