/*
 * Places labels for points of interest over the layout, by each point's bearing from the user
 * relative to the sensor heading plus map rotation, and by its distance. In browsing mode,
 * setAroundPois and queued handler messages rebuild item labels within ±30° and under a distance
 * of 30, plus store logos for the current building and floor. Tapping one locks redraws and opens
 * the pad holding the action views until the pad or an action is tapped. In navigation mode the
 * handler draws either a terminus label or an arrived view for routeNode, depending on distance.
 * Positions are stored on each child and applied in onLayout, so each move is followed by
 * requestLayout or addView.
 */
package com.solrotro.libnar.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.jalbemex.common.model.POI;
import com.jalbemex.common.model.RMLocation;
import com.jalbemex.core.utils.RMathUtils;
import com.jalbemex.core.utils.Utils;
import com.jalbemex.frm.nmap.RouteLayer;
import com.jalbemex.frm.nmap.entry.RouteNode;
import com.solrotro.libnar.R;
import com.solrotro.libnar.entity.LogoPOI;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ArLayout extends ViewGroup {

    /**
     * Only value posted to the handler; handleMessage does not read the message and redraws for
     * the current mode.
     */
    private static final int MSG_UPDATE_DRAW = 1;

    /**
     * Terminus label in navigation mode; reused and moved by drawTransiting, removed by
     * drawArrived and exitNavi.
     */
    private RtmTerminusView transiting;
    private OnTermAngleChangedCallBack onAngleChange;
    private OnActionClickCallBack callBack;
    private String buildId;
    private String floor;
    private int width;
    private int height;
    private double mMapDegree;
    /**
     * Heading kept as whole degrees, so redraws fire only when the integer part changes.
     */
    private int mSensorDegree;
    private RMLocation rmLocation;

    private int contentHeight;

    /**
     * Top and bottom insets read from layout attributes; labels and the arrived view are placed
     * between them.
     */
    private int pTop = 0;
    private int pBottom = 0;

    /**
     * Pixels per degree across the ±30° window (width / 60), pixels per distance step over the
     * padded height (/ 30), and pixels per degree for logos on a width reduced by 172dp. All are
     * set in onSizeChanged and are 0 before it.
     */
    private int wper;
    private int hper;
    private int logoWper;

    private RouteNode routeNode;
    private List<LogoPOI> defStores = new ArrayList<>();

    /**
     * Built with the no-argument Handler, so it runs on the looper of the thread that creates the
     * view. Queued messages are not merged; each one triggers a full redraw.
     */
    private Handler mRenderingHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (isInNaviMode) {
                drawTerminusPoi();
            } else {
                drawAroundPois();
            }
        }
    };
    private boolean isInNaviMode = false;
    /**
     * Copy-on-write lists, so drawing loops walk snapshots while setters or removeOutViews change
     * them.
     */
    private List<POI> recmdPois = new CopyOnWriteArrayList<>();
    private List<POI> mAroundPois = new CopyOnWriteArrayList<>();
    private List<POI> culturePois = new CopyOnWriteArrayList<>();
    private List<POI> couponPois = new CopyOnWriteArrayList<>();
    /**
     * Views currently added for around POIs and store logos; each entry is also a child of this
     * layout, and removeViews clears list and children together.
     */
    private List<RtmArItemView> items = new CopyOnWriteArrayList<>();
    private List<RtmArLogoItemView> defitems = new CopyOnWriteArrayList<>();


    /**
     * Set while drawAroundPois runs; setAroundPois drops its input while it is true.
     */
    private boolean isDrawing = false;

    /**
     * True while an item is selected and the pad is shown; it stops sensor redraws, setAroundPois
     * and drawAroundPois, so the selected label stays still.
     */
    private boolean doLock = false;
    private RtmArrivedView arrivedView = null;
    private RtmArItem selected = null;
    /**
     * Covers the layout behind a selected label and holds the action views; it is a child only
     * while something is selected.
     */
    private RtmFansPad1 rtmFansPad;


    public void setBuildId(String buildId) {
        this.buildId = buildId;
    }

    /**
     * Changing floor closes an open pad and drops the labels and logos of the old floor. The next
     * pass rebuilds them for the new floor.
     */
    public void setFloor(String floor) {
        this.floor = floor;
        if (doLock) {
            unselect();
        }
        if (!items.isEmpty()) {
            removeViews(items);
        }
        removeViews(defitems);

    }

    /**
     * Takes these views off the layout, leaving the others, and empties the list.
     */
    private void removeViews(List<? extends View> views) {
        for (View view : views) {
            removeView(view);
        }
        views.clear();
    }

    public int getMPaddingTop() {
        return pTop;
    }

    public int getMPaddingBottom() {
        return pBottom;
    }

    /**
     * Reads the padding from RtmArLayout attributes, defaulting to 0, which the one-argument
     * constructor gets through null attrs. The pad is built once here with a translucent
     * background; tapping it clears its target rectangle and ends the selection.
     */
    public ArLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.RtmArLayout);
        pTop = array.getDimensionPixelSize(R.styleable.RtmArLayout_paddingTop, 0);
        pBottom = array.getDimensionPixelSize(R.styleable.RtmArLayout_paddingBottom, 0);
        array.recycle();

        rtmFansPad = new RtmFansPad1(getContext(), 42);
        rtmFansPad.setBackgroundColor(Color.parseColor("#66222222"));
        rtmFansPad.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                rtmFansPad.setPosition(null);
                unselect();
            }
        });
    }

    public ArLayout(Context context) {
        this(context, null);
    }

    public ArLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Copies the list, so later changes to the caller's list are not seen; logos appear on the
     * next drawAroundPois.
     */
    public void setDefaultStores(List<LogoPOI> defaultStores) {
        defStores.clear();
        defStores.addAll(defaultStores);
    }

    public void setOnTermAngleChangedCallBack(OnTermAngleChangedCallBack onTermAngleChangedCallBack) {
        onAngleChange = onTermAngleChangedCallBack;
    }

    public void setOnActionClickCallBack(OnActionClickCallBack callBack) {
        this.callBack = callBack;
    }

    public void setRouteNode(RouteNode routeNode) {
        this.routeNode = routeNode;
    }

    /**
     * A tap on an action closes the pad and unlocks redraws, then reports the selected POI with
     * the action's tag. Unlike unselect, it unchecks the item but keeps the selected reference.
     */
    public void addActionView(RtmActionView1 action) {
        if (action != null) {
            action.setOnClickCallBack(new RtmActionView1.OnClickCallBack() {
                @Override
                public void onClick(String tag) {
                    rtmFansPad.setPosition(null);
                    removeView(rtmFansPad);
                    doLock  = false;
                    if (selected == null) {
                        return;
                    }
                    selected.setChecked(false);
                    if (callBack != null) {
                        callBack.onActionClick(selected.getPoi(), tag);
                    }
                }
            });
            rtmFansPad.addView(action);
        }
    }

    public synchronized void setMapAngle(float mapAngle) {
        mMapDegree = mapAngle;
    }

    /**
     * Truncates to whole degrees: 41.9 then 41.2 both become 41, so the second call does nothing.
     * While locked the heading is stored but no redraw is posted.
     */
    public synchronized void updateSeneorDegree(float degree) {
        int _degree = (int) degree;
        if (mSensorDegree == _degree) {
            return;
        }
        mSensorDegree = _degree;

        if (doLock) {
            return;
        }

        mRenderingHandler.sendEmptyMessageDelayed(MSG_UPDATE_DRAW, 10);
    }


    /**
     * Example: a 1080×1920 view with top padding 0 and bottom padding 120 gives wper 18 and hper
     * (1920 - 0 - 120) / 30 = 60. Integer division drops remainders.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.width = w;
        this.height = h;
        wper = width / 60;
        logoWper = (width - Utils.dp2px(getContext(), 172)) / 60;
        hper = (height - getMPaddingTop() - getMPaddingBottom()) / 30;
    }


    /**
     * Measures itself by the default rules, then each child with the same specs, so measured sizes
     * are ready for onLayout.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        measureChildren(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Labels, logos and the terminus are centred on their stored position, the arrived view on the
     * middle of the padded area, and any other child, such as the pad, fills the layout.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int count = super.getChildCount();
        for (int i = 0; i < count; i++) {
            View childView = this.getChildAt(i);
            if (childView instanceof RtmArItemView) {
                RtmArItemView _childView = (RtmArItemView) this.getChildAt(i);
                int cw = _childView.getMeasuredWidth();
                int ch = _childView.getMeasuredHeight();
                // The bottom-right corner is saved on the view so selected can build the pad
                // rectangle from it; position (360, 600) with size 200×80 gives bounds (260, 560)
                // to (460, 640).
                _childView.setRbPosition(new Point(_childView.getPosition().x + (cw / 2), _childView.getPosition().y + (ch / 2)));
                childView.layout(_childView.getPosition().x - (cw / 2),
                        _childView.getPosition().y - (ch / 2),
                        _childView.getRbPosition().x, _childView.getRbPosition().y);
            } else if (childView instanceof RtmArLogoItemView) {
                RtmArLogoItemView _childView = (RtmArLogoItemView) this.getChildAt(i);
                int cw = _childView.getMeasuredWidth();
                int ch = _childView.getMeasuredHeight();
                _childView.setRbPosition(new Point(_childView.getPosition().x + (cw / 2), _childView.getPosition().y + (ch / 2)));
                childView.layout(_childView.getPosition().x - (cw / 2),
                        _childView.getPosition().y - (ch / 2),
                        _childView.getRbPosition().x, _childView.getRbPosition().y);
            } else if (childView instanceof RtmArrivedView) {
                RtmArrivedView _childView = (RtmArrivedView) this.getChildAt(i);
                int cw = _childView.getMeasuredWidth();
                int ch = _childView.getMeasuredHeight();
                // Uses the height field from onSizeChanged, while the horizontal centre comes from
                // getWidth.
                int _top = getMPaddingTop() + (height - getMPaddingTop() - getMPaddingBottom()) / 2;
                int _left = getWidth() / 2;
                childView.layout(_left - (cw / 2), _top - (ch / 2),
                        (getWidth() / 2) + (cw / 2), _top + (ch / 2));
            } else if (childView instanceof RtmTerminusView) {
                RtmTerminusView _childView = (RtmTerminusView) this.getChildAt(i);
                int cw = _childView.getMeasuredWidth();
                int ch = _childView.getMeasuredHeight();
                childView.layout(_childView.getPosition().x - (cw / 2),
                        _childView.getPosition().y - (ch / 2),
                        _childView.getPosition().x + (cw / 2),
                        _childView.getPosition().y + (ch / 2));
            } else {
                childView.layout(0, 0, this.getWidth(), this.getHeight());
            }

        }

    }

    /**
     * Removing and re-adding moves the child to the end of the child list, so it draws above the
     * rest and the layout is redone.
     */
    @Override
    public void bringChildToFront(View child) {
        removeView(child);
        addView(child);
    }

    /**
     * Sets the mode and posts one redraw; later redraws come from sensor updates.
     */
    public void enterNavi() {
        isInNaviMode = true;
        mRenderingHandler.sendEmptyMessageDelayed(MSG_UPDATE_DRAW, 4);
    }

    /**
     * Removes every child, the pad included, forgets both navigation views and all labels, and
     * returns to browsing.
     */
    public void exitNavi() {
        removeAllViews();
        isInNaviMode = false;
        transiting = null;
        arrivedView = null;
        items.clear();
        defitems.clear();
    }

    /**
     * Each setter replaces the whole list; the flags it drives are read on the next drawAround.
     */
    public synchronized void setRecmdPois(List<POI> recmdPois) {
        this.recmdPois.clear();
        this.recmdPois.addAll(recmdPois);
    }

    public synchronized void setCouponPois(List<POI> couponPois) {
        this.couponPois.clear();
        this.couponPois.addAll(couponPois);
    }

    public synchronized void setCulturePois(List<POI> culturePois) {
        this.culturePois.clear();
        this.culturePois.addAll(culturePois);
    }

    /**
     * While drawing or locked the new list is dropped, not kept for later. Otherwise it redraws at
     * once on the calling thread.
     */
    public synchronized void setAroundPois(List<POI> mAroundPois) {
        if (isDrawing || doLock) {
            return;
        }
        this.mAroundPois.clear();
        this.mAroundPois.addAll(mAroundPois);
        drawAroundPois();
    }

    public void updateLocation(RMLocation rmLocation) {
        this.rmLocation = rmLocation;
    }

    /**
     * Replaces everything with the single arrived view and reports an angle of 0 to the listener.
     */
    private void drawArrived() {
        if (!items.isEmpty()) {
            removeViews(items);
        }
        if (!defitems.isEmpty()) {
            removeViews(defitems);
        }

        if (transiting != null) {
            removeView(transiting);
            transiting = null;
        }

        if (onAngleChange != null) {
            onAngleChange.onTermAngleChanged(0);
        }

        // The arrived view is created once and kept until drawTransiting or exitNavi removes it. A
        // later routeNode does not refresh it.
        if (arrivedView == null) {
            arrivedView = new RtmArrivedView(getContext(), new POI(routeNode.getBuildingId(), routeNode.getFloor(), routeNode.getNearPoiName(), routeNode.getX(), routeNode.getY()));
            addView(arrivedView);
        }
    }

    public void drawTransiting() {
        if (!items.isEmpty()) {
            removeViews(items);
        }
        if (!defitems.isEmpty()) {
            removeViews(defitems);
        }

        if (arrivedView != null) {
            removeView(arrivedView);
            arrivedView = null;
        }

        // This needs rmLocation and routeNode to be set. drawTerminusPoi checks both.
        float s_angle = getLocAndPoiIncludedAngle(mSensorDegree, mMapDegree, rmLocation.x, rmLocation.y, routeNode.getX(), routeNode.getY());

        if (onAngleChange != null) {
            // The reported value is (360 - angle) % 360: angle 0 gives 0, 30 gives 330, -30 gives
            // 30.
            onAngleChange.onTermAngleChanged((-s_angle + 30 + 330) % 360);
        }

        // Same horizontal mapping as the labels, but not clamped: with wper 18, angle 10 gives px
        // 360, and an angle beyond ±30 puts the terminus past an edge. Vertically it sits in the
        // middle of the padded area.
        int px = (int) ((-s_angle + 30) * wper);
        float distance = RMathUtils.distance(rmLocation.x, rmLocation.y, routeNode.getX(), routeNode.getY());
        int py = getMPaddingTop() + (height - getMPaddingTop() - getMPaddingBottom()) / 2;

        // A new view is laid out through addView, while moving an existing one needs
        // requestLayout.
        if (transiting != null) {
            transiting.setPoi(new POI(routeNode.getBuildingId(), routeNode.getFloor(), routeNode.getNearPoiName(), routeNode.getX(), routeNode.getY()));
            transiting.setPosition(new Point(px, py));
            transiting.updateDistance(distance);
            requestLayout();
        } else {
            transiting = new RtmTerminusView(getContext(), new POI(routeNode.getBuildingId(), routeNode.getFloor(), routeNode.getNearPoiName(), routeNode.getX(), routeNode.getY()), distance, new Point(px, py));
            addView(transiting);
        }

    }

    /**
     * Draws nothing until both a route node and a location are set. Closer than
     * RouteLayer.DISTANCE_END counts as arrived.
     */
    public void drawTerminusPoi() {
        if (routeNode == null || rmLocation == null) {
            return;
        }

        if (RMathUtils.distance(rmLocation.x, rmLocation.y, routeNode.getX(), routeNode.getY()) < RouteLayer.DISTANCE_END) {
            drawArrived();
        } else {
            drawTransiting();
        }
    }

    /**
     * Stale views go first, then logos and labels are updated or added for the current heading. It
     * needs rmLocation only; routeNode is not read here.
     */
    private synchronized void drawAroundPois() {
        if (doLock) {
            return;
        }

        if (rmLocation == null) {
            return;
        }
        isDrawing = true;
        removeOutViews();
        drawDefault();
        drawAround();
        isDrawing = false;
    }

    private void removeOutViews() {
        // Removing from a copy-on-write list inside its own loop is allowed, since the loop walks
        // the snapshot taken when it began. A label leaves when its angle is outside (-30, 30) or
        // its distance is 30 or more; logos leave on angle alone.
        for (final RtmArItem item : items) {
            float _angle = getLocAndPoiIncludedAngle(mSensorDegree, mMapDegree, rmLocation.x, rmLocation.y, item.getPoi().getX(), item.getPoi().getY());
            int distance = (int) RMathUtils.distance(rmLocation.x, rmLocation.y, item.getPoi().getX(), item.getPoi().getY());
            if (!(_angle < 30 && _angle > -30 && distance < 30)) {
                removeView(item);
                items.remove(item);
            }
        }

        for (final RtmArLogoItemView item : defitems) {
            float _angle = getLocAndPoiIncludedAngle(mSensorDegree, mMapDegree, rmLocation.x, rmLocation.y, item.getPoi().getX(), item.getPoi().getY());
            if (!(_angle < 30 && _angle > -30)) {
                removeView(item);
                defitems.remove(item);
            }
        }
    }

    private void drawAround() {
        for (final POI poi : mAroundPois) {
            float _angle = getLocAndPoiIncludedAngle(mSensorDegree, mMapDegree, rmLocation.x, rmLocation.y, poi.getX(), poi.getY());
            int distance = (int) RMathUtils.distance(rmLocation.x, rmLocation.y, poi.getX(), poi.getY());
            boolean recmd = false;
            boolean coupon = false;
            boolean culture = false;
            boolean isupdate = false;
            if (_angle < 30 && _angle > -30 && distance < 30) {
                int px = (int) ((-_angle + 30) * wper);
                // Nearer POIs sit lower: with height 1920, bottom padding 120 and hper 60,
                // distance 0 gives py 1740 and distance 29 gives py 0.
                int py = height - pBottom - hper * distance - hper;
                // Membership uses POI.equals, so a POI in several lists gets every matching flag.
                for (POI point : recmdPois) {
                    if (point.equals(poi)) {
                        recmd = true;
                        break;
                    }
                } //推荐目标
                for (POI point : couponPois) {
                    if (point.equals(poi)) {
                        coupon = true;
                        break;
                    }
                } //优惠目标
                for (POI point : culturePois) {
                    if (point.equals(poi)) {
                        culture = true;
                        break;
                    }
                }//文化目标
                // Icon choice: coupon wins over all, recommended alone gets the orange background,
                // culture comes next, and any other POI gets the shop icon. New views below repeat
                // the same choice.
                for (RtmArItemView view : items) {
                    if (view.getPoi().equals(poi)) {
                        if (recmd) {
                            if (coupon) {
                                view.setIcon(R.drawable.rtm_ar_ic_action_hongbao);
                                view.setBackgroundResource(R.drawable.ar_item_black_selector);
                            } else {
                                view.setIcon(R.drawable.rtm_ar_ic_poi_recmd);
                                view.setBackgroundResource(R.drawable.ar_item_orange_selector);
                            }
                        } else {
                            if (coupon) {
                                view.setIcon(R.drawable.rtm_ar_ic_action_hongbao);
                                view.setBackgroundResource(R.drawable.ar_item_black_selector);
                            } else if (culture) {
                                view.setIcon(R.drawable.rtm_ar_ic_action_flag);
                                view.setBackgroundResource(R.drawable.ar_item_black_selector);
                            } else {
                                view.setIcon(R.drawable.rtm_ar_ic_poi_shangpu);
                                view.setBackgroundResource(R.drawable.ar_item_black_selector);
                            }
                        }
                        view.setPosition(new Point(px, py));
                        view.updateDistance(distance);
                        isupdate = true;
                        break;
                    }
                }
                // No view for this POI yet: one is created, added as a child and tracked in items.
                // Tapping it opens the pad unless it is already checked.
                if (!isupdate) {
                    final RtmArItemView rtmArItemView = new RtmArItemView(getContext(), poi, distance, new Point(px, py));
                    if (recmd) {
                        if (coupon) {
                            rtmArItemView.setIcon(R.drawable.rtm_ar_ic_action_hongbao);
                            rtmArItemView.setBackgroundResource(R.drawable.ar_item_black_selector);
                        } else {
                            rtmArItemView.setIcon(R.drawable.rtm_ar_ic_poi_recmd);
                            rtmArItemView.setBackgroundResource(R.drawable.ar_item_orange_selector);
                        }
                    } else {
                        if (coupon) {
                            rtmArItemView.setIcon(R.drawable.rtm_ar_ic_action_hongbao);
                            rtmArItemView.setBackgroundResource(R.drawable.ar_item_black_selector);
                        } else if (culture) {
                            rtmArItemView.setIcon(R.drawable.rtm_ar_ic_action_flag);
                            rtmArItemView.setBackgroundResource(R.drawable.ar_item_black_selector);
                        } else {
                            rtmArItemView.setIcon(R.drawable.rtm_ar_ic_poi_shangpu);
                            rtmArItemView.setBackgroundResource(R.drawable.ar_item_black_selector);
                        }
                    }
                    rtmArItemView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (rtmArItemView.isChecked()) {
                                return;
                            }
                            selected(rtmArItemView);
                        }
                    });
                    addView(rtmArItemView);
                    items.add(rtmArItemView);
                } else {
                    // Only the stored position changed, so a layout pass is needed to move the
                    // view.
                    requestLayout();
                }
            }
        }
    }

    /**
     * Only logos whose building and floor equal the current ones are shown; before setBuildId or
     * setFloor those fields are null, equals returns false, and no logo is shown.
     */
    private void drawDefault() {
        for (final LogoPOI logo : defStores) {
            if (!logo.getBuildId().equals(buildId) || !logo.getFloor().equals(floor)) {
                continue;
            }
            float _angle = getLocAndPoiIncludedAngle(mSensorDegree, mMapDegree, rmLocation.x, rmLocation.y, logo.getX(), logo.getY());
            int distance = (int) RMathUtils.distance(rmLocation.x, rmLocation.y, logo.getX(), logo.getY());
            if (_angle < 30 && _angle > -30) {
                // Logos use logoWper and a fixed 134dp row, with no distance limit, so any logo
                // within ±30° appears.
                int px = (int) ((-_angle + 30) * logoWper);
                int py = Utils.dp2px(getContext(), 134);
                boolean isupdate = false;
                for (RtmArLogoItemView view : defitems) {
                    if (view.getPoi().equals(logo)) {
                        view.setPosition(new Point(px, py));
                        view.updateDistance(distance);
                        isupdate = true;
                        break;
                    }
                }

                if (!isupdate) {
                    final RtmArLogoItemView logoItem = new RtmArLogoItemView(getContext(), logo, distance, new Point(px, py));
                    logoItem.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (logoItem.isChecked()) {
                                return;
                            }
                            selected(logoItem);
                        }
                    });
                    addView(logoItem);
                    defitems.add(logoItem);
                } else {
                    requestLayout();
                }
            }
        }
    }

    /**
     * Locks redraws, checks the item, shows the pad and raises the item above it. The rectangle
     * takes its left-top from position and size and its bottom-right from onLayout, so the item
     * must have been laid out.
     */
    private void selected(RtmArItem selected) {
        doLock = true;
        this.selected = selected;
        this.selected.setChecked(true);
        addView(rtmFansPad);
        bringChildToFront(this.selected);

        Rect padRect = new Rect(this.selected.getPosition().x - this.selected.getWidth() / 2,
                this.selected.getPosition().y - this.selected.getHeight() / 2,
                this.selected.getRbPosition().x,
                this.selected.getRbPosition().y);
        rtmFansPad.setPosition(padRect);
    }

    /**
     * Reverses selected: removes the pad and unlocks redraws, so the next heading change rebuilds
     * the labels.
     */
    private void unselect() {
        removeView(rtmFansPad);

        // This is reached from the pad's click listener and from a floor change with the pad open,
        // both only while an item is selected.
        selected.setChecked(false);
        selected = null;

        doLock = false;
    }

    // Angle of the POI relative to the current view direction (sensor + map angle)
    private static float getLocAndPoiIncludedAngle(double sensorDegree, double mapAngle, float lax, float lay, float x, float y) {
        // lay and y are overwritten with absolute values; lax and x keep their signs for the
        // branch tests, but their absolute values give the run. atan of |dy| / |dx| gives 0 to 90
        // degrees; a zero run makes the float division infinite, giving 90 degrees.
        float absLax = Math.abs(lax);
        lay = Math.abs(lay);
        float absX = Math.abs(x);
        y = Math.abs(y);
        double atan = Math.abs(lay - y) / Math.abs(absLax - absX);
        atan = Math.atan(atan);
        double degrees = Math.toDegrees(atan);
        // Example: heading 90, map 0, location (0, 0), POI (10, 0): degrees is 0, the first branch
        // gives 90 - 90 = 0, the centre of the view.
        double sum = sensorDegree + mapAngle;
        // The quadrant is picked from the raw signed lax/x but the absolute lay/y. Equal x or y
        // values fall into one branch each, where the neighbouring formulas agree; only the same
        // point matches none, and the bare heading is returned.
        if (lay >= y && lax < x) {
            sum = sum - (90 - degrees);
        } else if (lay > y && lax >= x) {
            sum = sum - (270 + degrees);
        } else if (lax > x && lay <= y) {
            sum = sum - (270 - degrees);
        } else if (lax <= x && lay < y) {
            sum = sum - (90 + degrees);
        }
        // Only values at least 310 from zero are wrapped: 340 becomes -20 and falls inside the
        // view window, while 200 stays out.
        if (sum <= -310) {
            sum += 360;
        } else if (sum >= 310) {
            sum -= 360;
        }

        return (float) sum;
    }

    /**
     * Receives the terminus angle in navigation, and 0 once arrived.
     */
    public interface OnTermAngleChangedCallBack {
        void onTermAngleChanged(float angle);
    }

    /**
     * Receives the selected POI and the tag of the tapped action.
     */
    public interface OnActionClickCallBack {
        void onActionClick(POI target, String tag);
    }
}
