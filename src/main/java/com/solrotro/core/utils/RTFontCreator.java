/*
 * Renders a string into an anti-aliased alpha bitmap with one byte per pixel, and returns those
 * bytes behind a header that holds the width and height. getTextMouldPixels keeps a white,
 * left-aligned Paint and its drawing offsets in instance fields between calls. getTextPixelLength
 * builds a fresh Paint at the same scaled size, so its numbers match the mould header. Sizes are
 * scaled by the system's scaledDensity and then reduced by four pixels.
 */
package com.solrotro.core.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class RTFontCreator {
    /**
     * Y of the baseline inside the bitmap, set to minus the ascent so that the tallest glyphs
     * start at the top row.
     */
    private float baselineY = 0;
    /**
     * Horizontal drawing offset, set to 1 pixel each time the paint is rebuilt.
     */
    private float originX = 0;
    private Paint paint = null;
    /**
     * Size the cached paint was built with, compared against each call's scaled size; its starting
     * value of 30 never blocks the first build, because a null paint forces one anyway.
     */
    private float textSize = 30.0f;
    public byte[] getTextMouldPixels(String name, float fontSize) {
        try {
            // Example: fontSize 16 with scaledDensity 2 gives 16 * 2 - 4 = 28 pixels.
            float scaledSize = (Resources.getSystem().getDisplayMetrics().scaledDensity * fontSize) - 4.0f;
            // The paint is built on the first call and rebuilt whenever the size changes.
            if (this.paint == null || this.textSize != scaledSize) {
                this.textSize = scaledSize;
                this.paint = createPaint(null, this.textSize, 49);
                this.originX = 1.0f;
            }
            float base = -27.832031f;
            try {
                Paint.FontMetrics fm = this.paint.getFontMetrics();
                base = fm.descent;
                base = fm.ascent;
            } catch (Exception e) {
            }
            Paint.FontMetrics fm2 = this.paint.getFontMetrics();
            // Width is the measured advance truncated to int, and height is descent minus the
            // negative ascent; an empty string gives width 0, so createBitmap throws and the
            // method returns null.
            int bmpw = (int) this.paint.measureText(name);
            int bmph = (int) (fm2.descent - fm2.ascent);
            this.baselineY = -base;
            Bitmap bitmap = Bitmap.createBitmap(bmpw, bmph, Bitmap.Config.ALPHA_8);
            Canvas temp = new Canvas(bitmap);
            byte[] data = new byte[(bmpw * bmph)];
            // 8-byte header holding width and height, followed by the alpha pixels
            byte[] mould = new byte[(data.length + 8)];
            // Both buffers use native byte order, so the header ints are written in the device's
            // own byte order.
            ByteBuffer buffer = ByteBuffer.wrap(data);
            ByteBuffer md = ByteBuffer.wrap(mould);
            buffer.order(ByteOrder.nativeOrder());
            md.order(ByteOrder.nativeOrder());
            temp.drawText(name, this.originX, this.baselineY, this.paint);
            bitmap.copyPixelsToBuffer(buffer);
            System.arraycopy(data, 0, mould, 8, data.length);
            ((Buffer) md).position(0);
            md.putInt(bmpw);
            md.putInt(bmph);
            // The pixels are already copied, so the bitmap's memory is released before returning.
            bitmap.recycle();
            return mould;
        } catch (OutOfMemoryError e) {
            return null;
        } catch (Exception e) {
            return null;
        }
    }

    public int[] getTextPixelLength(String name, float fontSize) {
        // Leaves the cached paint untouched and returns {width, height}, computed the same way as
        // the mould header for the same text and size.
        Paint p = createPaint(null, (Resources.getSystem().getDisplayMetrics().scaledDensity * fontSize) - 4.0f, 49);
        try {
            Paint.FontMetrics fm = p.getFontMetrics();
            return new int[]{(int) p.measureText(name), (int) (fm.descent - fm.ascent)};
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Full line height taken from the paint's metrics.
     */
    public static float textHeight(Paint paint, int length) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        return fm.descent - fm.ascent;
    }

    private static Paint createPaint(String fontName, float size, int align) {
        TextPaint paint = new TextPaint();
        paint.setColor(Color.WHITE);
        paint.setTextSize(size);
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setTypeface(Typeface.DEFAULT);
        // Codes 49, 50 and 51 select left, right and center alignment; any other value falls back
        // to left.
        switch (align) {
            case 49:
                paint.setTextAlign(Paint.Align.LEFT);
                break;
            case 50:
                paint.setTextAlign(Paint.Align.RIGHT);
                break;
            case 51:
                paint.setTextAlign(Paint.Align.CENTER);
                break;
            default:
                paint.setTextAlign(Paint.Align.LEFT);
                break;
        }
        return paint;
    }

    public static float getFontlength(Paint paint, String str) {
        return paint.measureText(str);
    }
}
