/*
 * Draws a navigation route as a tilted 2.5D overlay. setPoints stores the route, and updateAngle
 * sets the rotation and, from the attached MapView's building extents, the scale. fromLocation
 * turns map coordinates into view pixels: it subtracts the center given to setCenter, divides by
 * the scale and rotates by the angle. onDraw tilts the canvas about an anchor near the bottom of
 * the view, then draws three things: a blue segment from the anchor to the first point on the
 * current floor, a red line through every point on that floor, and a white dot on the last point.
 * It then draws an untilted green circle at the anchor. The map view and the center must be set
 * before points are drawn, and the scale is set only by updateAngle.
 */
package com.solrotro.libnar.widget;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathDashPathEffect;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.jalbemex.core.model.Location;
import com.jalbemex.core.model.NavigatePoint;
import com.jalbemex.core.model.PointInfo;
import com.jalbemex.core.utils.Utils;
import com.jalbemex.frm.nmap.MapView;

import java.util.ArrayList;
import java.util.List;

public class CMView extends View {
    private List<NavigatePoint> data = new ArrayList<>();
    private int width;
    private int height;
    private Paint paint;
    /**
     * Tilt in degrees around the X axis, applied through the Camera in onDraw.
     */
    private float pitch = 0;
    private float mapWidth;
    private float mapHeight;
    private Matrix mMatrix = new Matrix();
    private Camera mCamera = new Camera();

    private float angle;

    private MapView mapView;

    /**
     * Map units per pixel; fromLocation divides by it, and it stays 0 until updateAngle sees
     * building extents that differ from the cached ones.
     */
    private float mScale;// 相对比例  getdefaultscale 获取的默认的


    private Location mCenterLocation;





    /**
     * Only the upper bound is clamped: 45 becomes 30, while negative values pass through
     * unchanged.
     */
    public void setPitch(float pitch) {
        if (pitch > 30) {
            this.pitch = 30;
        } else {
            this.pitch = pitch;
        }
    }

    public void setCenter(Location location) {
        this.mCenterLocation = location;
    }

    /**
     * Takes the offset from the center in map units, scales it to pixels and rotates it by angle,
     * in degrees. The bottom middle of the view is the origin, not the anchor. Example: center
     * (10,20), scale 2, angle 90, point (14,20): the offset is (4,0), scaling gives (2,0) and
     * rotating gives about (0,2), so the result is (width/2, height+2).
     */
    public PointInfo fromLocation(float x, float y) {
        float rad_a = (float) Math.toRadians(angle);
        float lx = x;
        float ly = y;
        lx -= mCenterLocation.getX();
        ly -= mCenterLocation.getY();
        lx = lx / mScale;
        ly = ly / mScale;
        float x2 = (float) (lx * Math.cos(rad_a) - ly * Math.sin(rad_a));
        float y2 = (float) (lx * Math.sin(rad_a) + ly * Math.cos(rad_a));
        // rotation with 0 returns the same PointInfo unchanged.
        return rotation(new PointInfo(x2 + getWidth() / 2, y2 + getHeight()), 0);
    }

    /**
     * Rotates about the origin by x degrees, using 3.1416 as pi; 0 returns the input object
     * itself.
     */
    private PointInfo rotation(PointInfo point, float x) {
        if (x == 0) {
            return point;
        }
        double xx = point.getX() * Math.cos(x / 180 * 3.1416f) - point.getY() * Math.sin(x / 180 * 3.1416f);
        double yy = point.getY() * Math.cos(x / 180 * 3.1416f) + point.getX() * Math.sin(x / 180 * 3.1416f);
        return new PointInfo((float) xx, (float) yy);

    }

    public void setMapView(MapView mapView) {
        this.mapView = mapView;
    }

    /**
     * Copies the elements into this view's own list, so later changes to the caller's list do not
     * alter the drawing; postInvalidate may be called from any thread.
     */
    public void setPoints(List<NavigatePoint> list) {
        data.clear();
        data.addAll(list);
        postInvalidate();
    }

    /**
     * The scale is recomputed when either building extent differs from the cached one.
     */
    public void updateAngle(float angle) {
        // Repeating the same angle returns early, so neither the extents nor the scale are
        // rechecked and no redraw is queued.
        if (this.angle == angle) {
            return;
        }
        this.angle = angle;
        if (mapView.getBuildingMaxX() != mapWidth || mapView.getBuildingMaxY() != mapHeight) {
            this.mapWidth = mapView.getBuildingMaxX();
            this.mapHeight = mapView.getBuildingMaxY();
            mScale = getDefaultscale();
        }
        postInvalidate();
    }

    public void clear() {
        data.clear();
        // With the angle reset to 0, a following updateAngle(0) returns early and does not
        // recompute the scale.
        angle = 0;
        postInvalidate();
    }

    /**
     * Arrow-like outline 12 units long and 8 tall, pointing along +x from the origin.
     */
    private Path makePathDash() {
        Path p = new Path();
        p.moveTo(4,0);
        p.lineTo(0,-4);
        p.lineTo(8,-4);
        p.lineTo(12,0);
        p.lineTo(8,4);
        p.lineTo(0,4);
        return p;
    }

    public CMView(Context context) {
        this(context, null);
    }

    public CMView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CMView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
         // 自己制造的路径显示效果
        PathDashPathEffect pathDashPathEffect = new PathDashPathEffect(makePathDash(), 18, 0,
                PathDashPathEffect.Style.ROTATE);

        // One Paint is shared by every draw in onDraw, so each draw sets its own color first; the
        // stroke is 45 px wide with round caps.
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStrokeWidth(45);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.RED);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Cached so onDraw can place the anchor from the latest layout size.
        this.width = w;
        this.height = h;
    }

    public float getDefaultscale() {
        // Takes the larger of the two extent-to-view ratios, times 0.2. Example: a 1000x2000
        // building in a 500x1000 view gives max(2,2)*0.2 = 0.4, so one map unit spans 2.5 px.
        return Math.max(1f * mapHeight / getHeight(), 1f * mapWidth / getWidth()) * 0.2f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(Color.TRANSPARENT);
        if (data == null || data.isEmpty()) {
            return;
        }
        // Paired with the restore before the green circle, so the tilt affects only the route.
        canvas.save();
        mMatrix.reset();
        // Saving and restoring the Camera keeps rotateX from adding up across frames; only the
        // matrix it produced is used.
        mCamera.save();
        /**
         * 注意2.5D效果就是操作canvas制作出来的
         */

        mCamera.rotateX(pitch);
        mCamera.rotateY(0);
        mCamera.rotateZ(0);
        mCamera.getMatrix(mMatrix);
        mCamera.restore();

        //center
        // The horizontal middle, 82dp above the bottom; the tilt pivots there.
        int anchorX = width / 2;
        int anchorY = height - Utils.dp2px(getContext(), 82);
        // Translating to the anchor before the tilt and back after it makes the anchor the pivot
        // rather than the canvas origin.
        mMatrix.preTranslate(-anchorX, -anchorY);
        mMatrix.postTranslate(anchorX, anchorY);
        canvas.concat(mMatrix);

        // 绘制底层指示线
        Path d = new Path();

        //绘制上层路径
        Path p = new Path();

        // Points on other floors are skipped, so the blue segment leads to the first point on the
        // current floor.
        for (NavigatePoint point : data) {
            if (point.getFloor().equals(mapView.getCurrentFloor())) {
                PointInfo pointInfo = fromLocation(point.x, point.y);

                // 指向起点线段
                if (d.isEmpty()) {
                    d.moveTo(anchorX, anchorY);
                    d.lineTo(pointInfo.x, pointInfo.y);
                }

                if (p.isEmpty()) {
                    p.moveTo(pointInfo.x, pointInfo.y);
                } else {
                    p.lineTo(pointInfo.x, pointInfo.y);
                }
            }
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.BLUE);
        canvas.drawPath(d, paint);

        paint.setColor(Color.RED);
        canvas.drawPath(p, paint);

        // This is the last point of the whole list, not the last one on this floor; the dot is
        // drawn only when that point is on the current floor.
        NavigatePoint endPoint = data.get(data.size() - 1);
        if (endPoint.getFloor().equals(mapView.getCurrentFloor())) {
            PointInfo pointInfo = fromLocation(endPoint.x, endPoint.y);
            paint.setColor(Color.WHITE);
            canvas.drawCircle(pointInfo.getX(), pointInfo.getY(), 20, paint);
        }
        canvas.restore();

        // Drawn after the restore, so the anchor marker is not tilted; the anchor is the pivot, so
        // it sits at the same place as in the tilted drawing.
        paint.setColor(Color.GREEN);
        canvas.drawCircle(anchorX, anchorY , 40, paint);
    }
}
