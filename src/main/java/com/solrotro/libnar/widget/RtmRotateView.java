/*
 * Draws its image drawable like a compass card, turned in its plane by a direction angle and
 * tilted about the horizontal axis by a pitch angle, both pivoting on the view center.
 * updateDirection and updatePitch store the angles and invalidate. onDraw rebuilds the matrix from
 * them each frame and stretches the drawable to the full view bounds instead of using the
 * ImageView's own drawing.
 */
package com.solrotro.libnar.widget;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

public class RtmRotateView extends AppCompatImageView {
    private float mPitch = 0;
    private Matrix mMatrix = new Matrix();
    private Camera mCamera = new Camera();
    private float mDirection = 0;
    private Drawable compass;

    public RtmRotateView(Context context) {
        super(context);
        mPitch = 0;
        compass = null;
    }

    public RtmRotateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        compass = null;
    }

    public RtmRotateView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        compass = null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (compass == null) {
            // The drawable is captured once, so a later setImageDrawable has no effect here; with
            // none set yet, nothing is drawn.
            compass = getDrawable();
        }
        if (compass == null) {
            return;
        }
        compass.setBounds(0, 0, getWidth(), getHeight());
        canvas.save();
        mMatrix.reset();
        if (mPitch != 0) {
            mCamera.save();
            mCamera.rotateX(mPitch);
            mCamera.rotateY(0);
            mCamera.rotateZ(0);
            mCamera.getMatrix(mMatrix);
            mCamera.restore();
        }
        // The two translates make the camera tilt pivot on the view center; preRotate applies the
        // direction turn first, so the image spins in its own plane and is then tilted.
        mMatrix.preTranslate(-getWidth() / 2, -getHeight() / 2);
        mMatrix.postTranslate(getWidth() / 2, getHeight() / 2);
        mMatrix.preRotate(mDirection, getWidth() / 2, getHeight() / 2);
        canvas.concat(mMatrix);
        compass.draw(canvas);
        canvas.restore();
    }

    public void updatePitch(float p) {
        // Pitch is capped at 60 degrees; smaller and negative values pass through unchanged.
        if (p > 60)
            this.mPitch = 60;
        else
            this.mPitch = p;
        invalidate();
    }

    public void updateDirection(float d) {
        this.mDirection = d;
        invalidate();
    }
}
