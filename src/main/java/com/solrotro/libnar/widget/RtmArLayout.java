/*
 * Lays out an AR overlay. Outside navigation it places POI labels and store logos by their bearing
 * relative to the device heading, and places labels also by distance; in navigation it shows one
 * marker toward the route's end node, or an arrived view near it. Each sensor-heading change posts
 * a delayed message to a weakly held handler, which redraws in whichever mode is active when the
 * message runs. Label and logo views are kept in items and defitems, so a redraw moves existing
 * views instead of adding new ones, and onLayout centres each on its stored position. Tapping a
 * label locks redraws and shows rtmFansPad behind it until an action, or a tap on the pad, unlocks
 * them.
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
import com.jalbemex.frm.nmap.entry.RouteNode;
import com.solrotro.libnar.R;
import com.solrotro.libnar.entity.LogoPOI;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class RtmArLayout extends ViewGroup {
	
	/**
	 * WRHandler never reads msg.what, so any queued message triggers a redraw.
	 */
	private static final int MSG_UPDATE_DRAW = 0x01;
	/**
	 * Public and mutable. drawTerminusPoi shows the arrived view when the route node's action is
	 * above 3 and the distance, in RMathUtils.distance units, is below this value.
	 */
	public static float LIMIT_DISTANCE = 14;
	
	private OnTermAngleChangedCallBack onAngleChange;
	private OnActionClickCallBack callBack;
	
	/**
	 * Far edge of a 30-unit distance band: labels show only for distances in [endRadius - 30,
	 * endRadius]. With the default of 30, that is 0 to 30.
	 */
	private int endRadius = 30;//默认显示的POI距离
	private int pTop = 0;
	private int pBottom = 0;
	private Handler mRenderingHandler;
	private List<LogoPOI> defStores = new ArrayList<LogoPOI>();
	
	/**
	 * Set in onSizeChanged; every position computed in the draw methods depends on these values,
	 * so drawing before the first size change places views at zero offsets.
	 */
	private int width,height;
	private int wper;//宽度像素占比
	private int logoWper;//宽度像素占比
	private int hper;//高度像素占比 
	/**
	 * Stored as an int, so updateSeneorDegree ignores changes smaller than a whole degree.
	 */
	private int mSensorDegree;//当前Sensor角度
	private double mMapDegree;//当前Map角度
	
	private String buildId;//参数 BUILD_ID
	private String floor;//参数 FLOOR
	private RMLocation rmLocation;//定位获取的坐标点位置
	private RouteNode routeNode;//终点
	/**
	 * At most one of transiting and arrivedView is attached: drawArrived removes transiting, and
	 * drawTransiting removes arrivedView.
	 */
	private RtmStationView transiting;//正在接近终点的view
	private boolean isInNaviMode = false;//是否导航中
	private int contentHeight;
	
	/**
	 * Copy-on-write lists let removeOutViews remove entries while it iterates over them, because
	 * each iterator reads a snapshot.
	 */
	private List<POI> recmdPois = new CopyOnWriteArrayList<POI>();
	private List<POI> mAroundPois = new CopyOnWriteArrayList<POI>();
	private List<POI> culturePois = new CopyOnWriteArrayList<POI>();
	private List<POI> couponPois = new CopyOnWriteArrayList<POI>();
	private List<RtmArItemView> items = new CopyOnWriteArrayList<RtmArItemView>();
	private List<RtmArLogoItemView> defitems = new CopyOnWriteArrayList<RtmArLogoItemView>();
	private RtmFansPad rtmFansPad;
	
	/**
	 * True only while drawAroundPois runs; setAroundPois discards new lists while it is set.
	 */
	private boolean isDrawing = false;
	/**
	 * While true, sensor changes post no redraw, setAroundPois keeps the old list, and
	 * drawAroundPois returns at once.
	 */
	private boolean doLock = false;//锁，点击时锁定
	private RtmArItem selected = null;//点击时选中
	
	private RtmArrivedView arrivedView = null;
	
	/**
	 * Receives the POI of the tapped label together with the action string from whichever
	 * RtmActionView was clicked inside the pad.
	 */
	public interface OnActionClickCallBack{
		
		public void onActionClick(POI poi , String action);
		
	}
	
	public void setBuildId(String buildId){
		this.buildId = buildId;
	}
	
	/**
	 * Changing floor closes an open pad and drops the labels and logos so views from the old floor
	 * are not reused.
	 */
	public void setFloor(String floor){
		
		this.floor = floor;
		
		// doLock only becomes true after selected() has set selected, which unselect dereferences.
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
	private void removeViews(List<? extends View> views){
		for (View view : views) {
			removeView(view);
		}
		views.clear();
	}
	
	public int getMPaddingTop(){
		return pTop;
	}
	
	public int getMPaddingBottom(){
		return pBottom;
	}

	public RtmArLayout(Context context) {
		this(context, null);
	}

	public RtmArLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Reads the custom paddingTop and paddingBottom attributes into pTop and pBottom; the view's
	 * own padding is not used. Tapping the pad outside its action views clears its rectangle and
	 * closes the selection.
	 */
	public RtmArLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RtmArLayout);
		pTop = a.getDimensionPixelSize(R.styleable.RtmArLayout_paddingTop, 0);
		pBottom = a.getDimensionPixelSize(R.styleable.RtmArLayout_paddingBottom, 0);
		a.recycle();
		
		rtmFansPad = new RtmFansPad(getContext(), 50);
		rtmFansPad.setBackgroundColor(Color.parseColor("#66222222"));
		rtmFansPad.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				rtmFansPad.setPosition(null);
				unselect();
			}
		});
		mRenderingHandler = new WRHandler(this);
	}
	
	/**
	 * The handler holds the layout weakly, so queued delayed messages do not keep it reachable;
	 * once the reference is cleared, a message does nothing.
	 */
	static class WRHandler extends Handler {

		WeakReference<RtmArLayout> mWeakReference;

		WRHandler(RtmArLayout mRef) {
			mWeakReference = new WeakReference<RtmArLayout>(mRef);
		}

		@Override
		public void handleMessage(Message msg) {
			final RtmArLayout mRef = mWeakReference.get();
			if (mRef != null && mRef.getContext() != null) {
				if(mRef.isInNaviMode){
					mRef.drawTerminusPoi();
				}else{
					mRef.drawAroundPois();
				}
			}
		}
	}
	
	/**
	 * Stores a copy of the list. drawDefault shows only the entries whose build id and floor equal
	 * the current buildId and floor.
	 */
	public void setDefaultStores(List<LogoPOI> defStores){
		this.defStores.clear();
		this.defStores.addAll(defStores);
	}
	
	public void setOnTermAngleChangedCallBack(OnTermAngleChangedCallBack callBack){
		this.onAngleChange = callBack;
	}
	
	public void setOnActionClickCallBack(OnActionClickCallBack callBack){
		this.callBack = callBack;
	}
	
	public void setEndRadius(int endRadius){
		this.endRadius = endRadius;
	}
	
	public void setRouteNode(RouteNode routeNode){
		this.routeNode = routeNode;
	}
	
	/**
	 * Action views go inside the pad. A click closes the pad, clears its rectangle, unlocks
	 * redraws, unchecks the selected label, and reports that label's POI and the action string to
	 * callBack.
	 */
	public void addActionView(RtmActionView view){
		if(view != null){
			view.setOnClickCallBack(new RtmActionView.OnClickCallBack() {
				
				@Override
				public void onClick(String action) {
					
					rtmFansPad.setPosition(null);
					RtmArLayout.this.removeView(rtmFansPad);
					doLock = false;
					
					if(selected == null){
						return;
					}
					
					selected.setChecked(false);
					
					if(callBack != null){
						callBack.onActionClick(selected.getPoi(), action);
					}
					
				}
			});
			
			rtmFansPad.addView(view);
		}
	}

	public synchronized void setMapAngle(float mapAngle){
		this.mMapDegree = mapAngle;
	}
	
	/**
	 * The int cast truncates, so 45.2 and 45.9 both become 45 and the second call returns early.
	 * Each accepted change queues one more redraw 10 ms later.
	 */
	public synchronized void updateSeneorDegree(float degree) {
		if (mSensorDegree == (int) degree)
			return;
		mSensorDegree = (int) degree;
		if(!doLock){
			mRenderingHandler.sendEmptyMessageDelayed(MSG_UPDATE_DRAW, 10);			
		}
	}

	/**
	 * wper spreads 60 degrees across the width, and hper spreads the 30-unit distance band across
	 * the padded height. For example, a 1080x1920 view with 200 px top and bottom padding gives
	 * wper 18 and hper 1520/30 = 50. logoWper subtracts a 172dp margin first, so logos use a
	 * narrower strip.
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		width = w;
		height = h;
		wper = width/60;
		logoWper = (width - Utils.dp2px(getContext(), 172))/60;
		hper = (height - getMPaddingTop() - getMPaddingBottom())/30;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		measureChildren(widthMeasureSpec, heightMeasureSpec);
	}

	/**
	 * Labels and logos are centred on their stored position, the arrived view on the centre of the
	 * padded area, and the station marker on its position. Any other child, such as rtmFansPad,
	 * fills the layout.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		
		int count = super.getChildCount();
		
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			
			if(child instanceof RtmArItemView){
				
				RtmArItemView subChild = (RtmArItemView) getChildAt(i);
				int cw = subChild.getMeasuredWidth();
				int ch = subChild.getMeasuredHeight();
				// Records the bottom-right corner, which selected() later reads to size the pad's
				// highlight rectangle.
				subChild.setRbPosition(new Point(subChild.getPosition().x+(cw/2),subChild.getPosition().y+(ch/2)));
				subChild.layout(subChild.getPosition().x-(cw/2), subChild.getPosition().y-(ch/2), subChild.getRbPosition().x, subChild.getRbPosition().y);
			
			}else if(child instanceof RtmArLogoItemView){
			
				RtmArLogoItemView subChild = (RtmArLogoItemView) getChildAt(i);
				int cw = subChild.getMeasuredWidth();
				int ch = subChild.getMeasuredHeight();
				subChild.setRbPosition(new Point(subChild.getPosition().x+(cw/2),subChild.getPosition().y+(ch/2)));
				subChild.layout(subChild.getPosition().x-(cw/2), subChild.getPosition().y-(ch/2), subChild.getRbPosition().x, subChild.getRbPosition().y);
			
			
			}else if(child instanceof RtmArrivedView){
				RtmArrivedView subChild = (RtmArrivedView) getChildAt(i);
				int cw = subChild.getMeasuredWidth();
				int ch = subChild.getMeasuredHeight();
				int py = getMPaddingTop() + (height - getMPaddingTop() - getMPaddingBottom())/2;
				int px = getWidth()/2;
				subChild.layout(px - cw/2, py - ch/2, px + cw/2, py + ch/2);
				
			}else if(child instanceof RtmStationView){
				RtmStationView subChild = (RtmStationView) getChildAt(i);
				int cw = subChild.getMeasuredWidth();
				int ch = subChild.getMeasuredHeight();
				subChild.layout(subChild.getPosition().x-(cw/2), subChild.getPosition().y-(ch/2), 
						subChild.getPosition().x+(cw/2), subChild.getPosition().y+(ch/2));
			}else{
				child.layout(0, 0, getWidth(), getHeight());
			}

		}

	}
	
	/**
	 * Switches the handler to drawTerminusPoi; the around-POI views stay attached until
	 * drawTransiting or drawArrived removes them.
	 */
	public void enterNavi(){
		isInNaviMode = true;
		mRenderingHandler.sendEmptyMessageDelayed(MSG_UPDATE_DRAW, 4);	
	}
	
	/**
	 * Clears the view lists together with the children, so the next around-POI draw builds fresh
	 * views rather than moving detached ones.
	 */
	public void exitNavi(){
		this.removeAllViews();
		isInNaviMode = false;
		transiting = null;
		arrivedView = null;
		items.clear();
		defitems.clear();
	}
	
	public synchronized void setRecmdPois(List<POI> recmdPois){
		this.recmdPois.clear();
		this.recmdPois.addAll(recmdPois);
	}
	
	public synchronized void setCouponPois(List<POI> couponPois){
		this.couponPois.clear();
		this.couponPois.addAll(couponPois);
	}
	
	public synchronized void setCulturePois(List<POI> culturePois){
		this.culturePois.clear();
		this.culturePois.addAll(culturePois);
	}
	
	/**
	 * Draws synchronously on the calling thread. While drawing or locked, the call is dropped and
	 * the previous list stays in use.
	 */
	public synchronized void setAroundPois(List<POI> pois){
		
		if(isDrawing){
			return;
		}
		
		if(doLock){
			return;
		}
		
		this.mAroundPois.clear();
		this.mAroundPois.addAll(pois);
		drawAroundPois();
	}
	
	/**
	 * Does not redraw; the new position takes effect on the next sensor-driven or list-driven
	 * draw.
	 */
	public void updateLocation(RMLocation location){
		this.rmLocation = location;
	}
	
	//绘制接近终点的poi
	private void drawArrived(){
		
		if(!items.isEmpty()){
			removeViews(items);
		}
		
		if(!defitems.isEmpty()){
			removeViews(defitems);
		}
		
		if(transiting != null){
			this.removeView(transiting);
			transiting = null;
		}
		
		if(this.onAngleChange != null){
			this.onAngleChange.onTermAngleChanged(0);
		}
		
		if(arrivedView == null){
			arrivedView = new RtmArrivedView(getContext(), new POI(routeNode.getBuildingId(), 
					routeNode.getFloor(), routeNode.getNearPoiName(), routeNode.getX(), routeNode.getY()));
			this.addView(arrivedView);
		}
		
	}
	
	//绘制终点的poi
	public void drawTransiting() {
		
		if(!items.isEmpty()){
			removeViews(items);
		}
		
		if(!defitems.isEmpty()){
			removeViews(defitems);
		}
		
		if(arrivedView != null){
			this.removeView(arrivedView);
			arrivedView = null;
		}
		
		// Needs a location and a route node; drawTerminusPoi checks both.
		float angle = getLocAndPoiIncludedAngle(mSensorDegree, mMapDegree, rmLocation.x,rmLocation.y, routeNode.getX(), routeNode.getY());
		
		if(this.onAngleChange != null){
			// This equals (360 - angle) % 360. For example, an angle of 20 reports 340, and an
			// angle of -20 reports 20.
			this.onAngleChange.onTermAngleChanged((330+(30-angle))%360);
		}
		
		// Unlike labels, the marker has no ±30 check: an angle of 40 with wper 18 gives x = -180,
		// which is left of the screen.
		int rite = (int) ((30-angle)*wper);
		float dis = RMathUtils.distance(rmLocation.x, rmLocation.y, routeNode.getX(), routeNode.getY());

		int top = getMPaddingTop() +  (height - getMPaddingTop() - getMPaddingBottom()) / 2;

		if(transiting == null){
			transiting = new RtmStationView(getContext(),routeNode,new Point(rite, top));
			this.addView(transiting);
		}else{
			transiting.setRouteNode(routeNode);
			transiting.setPosition(new Point(rite, top));
			transiting.setDistance(dis);
			requestLayout();
		}
		
	}
	
	//绘制POI的实现
	public void drawTerminusPoi(){
		
		if(routeNode == null || rmLocation == null){
			return;
		}
		
		int status = routeNode.getAction();
		
		if(status > 3){//即将到达
			
			float m = RMathUtils.distance(rmLocation.x, rmLocation.y, routeNode.getX(), routeNode.getY());
			
			if(m < LIMIT_DISTANCE){
				drawArrived();
			}else{
				drawTransiting();
			}
			
		}else{
			drawTransiting();
		}
		
	}
	
	/**
	 * Pruning comes first so that the logo and label loops only move or add views; logos are drawn
	 * before labels, so labels sit above them.
	 */
	private synchronized void drawAroundPois(){
		
		if(this.doLock){
			return;
		}
		
		if(rmLocation == null){
			return;
		}
		
		isDrawing = true;//开始绘制
		
		removeOutViews();
		drawDefault();
		
		for (POI poi  : mAroundPois) {
			
			float angle = getLocAndPoiIncludedAngle(mSensorDegree, mMapDegree, rmLocation.x,rmLocation.y,poi.getX(), poi.getY());
			int m_int = (int) RMathUtils.distance(rmLocation.x, rmLocation.y, poi.getX(), poi.getY());
			
			// The angle bounds are strict, so a POI at exactly ±30 degrees is hidden. The distance
			// is truncated to an int before the band test.
			if(angle < 30 && angle > -30 && m_int <= endRadius && m_int >= endRadius - 30){//在屏幕和限制距离内
				
				int w_left = (int) ((30-angle)*wper);
				// Nearer POIs sit lower on screen. With height 1920, pBottom 200, hper 50 and
				// endRadius 30, distance 10 gives 1920 - 200 - 500 - 50 = 1170, distance 0 gives
				// 1670 and distance 30 gives 170.
				int h_top = height - pBottom - hper*(m_int - (endRadius - 30)) - hper;
				
				boolean isIn = false;
				boolean isRecmd = false;
				boolean isCoupon = false;
				boolean isCulture = false;
				
				for (POI cp : couponPois) {
					if(cp.equals(poi)){
						isCoupon = true;
						break;
					}
				}
				
				//是否是推荐的POI
				for (POI rp : recmdPois) {
					if(rp.equals(poi)){
						isRecmd = true;
						break;
					}
				}
				
				//是否是活动Poi
				for (POI up : culturePois) {
					if(up.equals(poi)){
						isCulture = true;
						break;
					}
				}
				
				
				//更新已经绘制的View的位置
				for (RtmArItemView view : items) {
					
					if(view.getPoi().equals(poi)){
						
						// Priority is: recommended with coupon, then recommended, then coupon,
						// then culture, then shop. setIcon applies these drawables only when the
						// POI's category id matches none of its own cases.
						if(isRecmd){
							if(isCoupon){
								view.setIcon(R.drawable.rtm_ar_ic_action_hongbao);
								view.setBackgroundResource(R.drawable.ar_item_black_selector);
							}else{
								view.setIcon(R.drawable.rtm_ar_ic_poi_recmd);
								view.setBackgroundResource(R.drawable.ar_item_orange_selector);
							}
						}else if(isCoupon){
							view.setIcon(R.drawable.rtm_ar_ic_action_hongbao);
							view.setBackgroundResource(R.drawable.ar_item_black_selector);
						}else if(isCulture){
							view.setIcon(R.drawable.rtm_ar_ic_action_flag);
							view.setBackgroundResource(R.drawable.ar_item_black_selector);
						}else{
							view.setIcon(R.drawable.rtm_ar_ic_poi_shangpu);
							view.setBackgroundResource(R.drawable.ar_item_black_selector);
						}
						
						view.setPosition(new Point(w_left,h_top));
						view.updateDistance(m_int);
						isIn = true;
						break;
					}
					
				}
				
				if(!isIn){//不存在，重新add一个对象
					final RtmArItemView rtmArItemView = new RtmArItemView(getContext(),poi,m_int,new Point(w_left,h_top));
					if(isRecmd){
						if(isCoupon){
							rtmArItemView.setIcon(R.drawable.rtm_ar_ic_action_hongbao);
							rtmArItemView.setBackgroundResource(R.drawable.ar_item_black_selector);
						}else{
							rtmArItemView.setIcon(R.drawable.rtm_ar_ic_poi_recmd);
							rtmArItemView.setBackgroundResource(R.drawable.ar_item_orange_selector);
						}
					}else if(isCoupon){
						rtmArItemView.setIcon(R.drawable.rtm_ar_ic_action_hongbao);
						rtmArItemView.setBackgroundResource(R.drawable.ar_item_black_selector);
					}else if(isCulture){
						rtmArItemView.setIcon(R.drawable.rtm_ar_ic_action_flag);
						rtmArItemView.setBackgroundResource(R.drawable.ar_item_black_selector);
					}else{
						rtmArItemView.setIcon(R.drawable.rtm_ar_ic_poi_shangpu);
						rtmArItemView.setBackgroundResource(R.drawable.ar_item_black_selector);
					}
					
					rtmArItemView.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							
							// Ignores taps on a label that is already checked; otherwise it
							// records the label as selected and opens the pad over it.
							if(rtmArItemView.isChecked()){
								return;
							}
							
							rtmArItemView.setChecked(true);
							selected = rtmArItemView;
							selected();
							
							
						}
					});
					this.addView(rtmArItemView);
					items.add(rtmArItemView);	
					
				}else{
					// Existing views got a new position, so a layout pass is needed for onLayout
					// to move them.
					this.requestLayout();
				}
				
			}
		}
		
		isDrawing = false;//绘制结束

	}
	
	/**
	 * Labels leave when they exit the angle or the distance band; logos leave only on angle,
	 * whatever their distance. rmLocation must be non-null, which drawAroundPois checks.
	 */
	private void removeOutViews(){
		
		for (RtmArItem view : items) {
			float angle = getLocAndPoiIncludedAngle(mSensorDegree, mMapDegree, rmLocation.x,rmLocation.y,
					view.getPoi().getX(), view.getPoi().getY());
			int m_int = (int) RMathUtils.distance(rmLocation.x, rmLocation.y, view.getPoi().getX(), view.getPoi().getY());
			
			// The same band as drawAroundPois, [endRadius - 30, endRadius].
			if(angle < 30 && angle > -30 && m_int <= endRadius && m_int >= endRadius - 30){//在屏幕内
				
			}else{
				this.removeView(view);
				items.remove(view);
			}
			
		}
		
		for (RtmArItem view : defitems) {
			float angle = getLocAndPoiIncludedAngle(mSensorDegree, mMapDegree, rmLocation.x,rmLocation.y,
					view.getPoi().getX(), view.getPoi().getY());
			
			if(angle < 30 && angle > -30){
				
			}else{
				this.removeView(view);
				defitems.remove(view);
			}
			
		}
		
	}
	
	//绘制默认显示
	private void drawDefault(){
		
		for (LogoPOI poi : defStores) {
			if(poi.getBuildId().equals(buildId) && poi.getFloor().equals(floor)){
				
				float angle = getLocAndPoiIncludedAngle(mSensorDegree, mMapDegree, 
						rmLocation.x,rmLocation.y,poi.getX(), poi.getY());
				
				int m_int = (int) RMathUtils.distance(rmLocation.x, rmLocation.y, poi.getX(), poi.getY());
				
				if(angle < 30 && angle > -30){//在屏幕内
					
					// For example, with width 1080 and the 172dp offset coming to 516 px, logoWper
					// is 9, so an angle of 0 puts the logo at x = 270. Logos sit at a fixed height
					// of 134dp regardless of distance.
					int w_left = (int) ((30-angle)*logoWper);
					int h_top = Utils.dp2px(getContext(), 134);
					
					boolean isIn = false;
					
					//更新已经绘制的View的位置
					for (RtmArLogoItemView view : defitems) {
						
						if(view.getPoi().equals(poi)){
							view.setPosition(new Point(w_left,h_top));
							view.updateDistance(m_int);
							isIn = true;
							break;
						}
						
					}
					
					if(!isIn){//不存在，重新add一个对象
						final RtmArLogoItemView rtmArItemView = new RtmArLogoItemView(getContext(),poi,m_int,new Point(w_left,h_top));
						rtmArItemView.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								
								if(rtmArItemView.isChecked()){
									return;
								}
								
								rtmArItemView.setChecked(true);
								selected = rtmArItemView;
								selected();
								
								
							}
						});
						this.addView(rtmArItemView);
						defitems.add(rtmArItemView);	
						
					}else{
						this.requestLayout();
					}
					
				}						
			}
		}
	}
	
	
	
	//显示详细的浮层
	private void selected(){
		doLock = true;
		addView(rtmFansPad);//添加进Layout中
		removeView(selected);
		addView(selected);
		Rect c = new Rect(selected.getPosition().x-(selected.getWidth()/2), 
				selected.getPosition().y-(selected.getHeight()/2), 
				selected.getRbPosition().x, selected.getRbPosition().y);
		rtmFansPad.setPosition(c);
	}
	
	//关闭详细的浮层
	private void unselect(){
		removeView(rtmFansPad);//移除view
		selected.setChecked(false);//恢复点击的不可用
		selected = null;//重置指针指向null
		doLock = false;//解开页面锁定
	}
	
	/**
	 * Computes the bearing from (x1, y1) to (x2, y2) as the atan of |dy|/|dx| plus a quadrant
	 * offset, using coordinate magnitudes, then subtracts it from sensor plus map heading. For
	 * example, with sensor 135, map 0, from (0,0) to (10,10), the second branch gives 135 - (90 +
	 * 45) = 0, which is screen centre. Sensor 90 gives -45, which is out of view.
	 */
	public static float getLocAndPoiIncludedAngle(double sensor, double map, float x1, float y1, float x2, float y2){  
		float absX1 = Math.abs(x1);
		float absY1 = Math.abs(y1);
		float absX2 = Math.abs(x2);
		float absY2 = Math.abs(y2);

		float dx=Math.abs(absX1 - absX2);
		// When the x values are equal, dx is zero and atan gives 90 degrees. Equal x or y values
		// fall into one branch each, where the neighbouring formulas agree; only the same point
		// matches none, and the heading alone is returned.
		double tan = Math.atan(Math.abs(absY1 - absY2)/dx);
		// radians to degrees
		double radiansToAngle = 180/Math.PI;

		map = sensor + map;

		if(x1>=x2 && absY1>absY2){  //180 ~ 270
			map = map - (270 + (radiansToAngle*tan));
		}else if(x1<=x2 && absY1<absY2){ // 0~90
			map = map - (90 + (radiansToAngle*tan));
		}else if(x1<x2 && absY1>=absY2){ //90 ~ 180
			map = map - (90 - (radiansToAngle*tan));
		}else if(x1>x2 && absY1<=absY2){ //270~360
			map = map - (270 - (radiansToAngle*tan));
		}

		// Wraps only far-out values: -340 becomes 20 and 350 becomes -10, while 300 stays 300 and
		// remains outside the ±30 field.
		if(map <= -310){
			map = map + 360;
		}else if(map >= 310){
			map = map -360;
		}

		return (float) map;

	} 

	/**
	 * drawTransiting passes (360 - angle) % 360, and drawArrived passes 0.
	 */
	public interface OnTermAngleChangedCallBack {
		public void onTermAngleChanged(float angle);
	}

}
