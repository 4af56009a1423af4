/*
 * Draws an indoor route on a map view and follows the user along it. Route points are kept as
 * NavigatePoint lists. The runs lying on the shown building and floor are split into
 * RouteSegments, and each run is drawn as an overlay polyline. Guide mode (navigating false) keeps
 * the full route and its key RouteNodes, highlights a chosen step and can replan after repeated
 * deviation. Navigation mode trims a second list from the front on each fix passed to
 * onLocationUpdated, draws a connector when the user is off the route, replans after six off-route
 * fixes and stops on arrival. Route requests go through RMNavigationUtil with results reported to
 * OnNavigateChangeCallBack and OnGuidePathPlanCallBack.
 */
package com.jalbemex.frm.nmap;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.jalbemex.common.model.POI;
import com.jalbemex.core.model.Location;
import com.jalbemex.core.model.NavigatePoint;
import com.jalbemex.core.model.RMRoute;
import com.jalbemex.core.utils.RMathUtils;
import com.jalbemex.core.utils.Utils;
import com.jalbemex.frm.nmap.internal.OnLocationDealtListener;
import com.jalbemex.frm.nmap.internal.model.RouteSegment;
import com.jalbemex.frm.nmap.entry.RouteNode;
import com.jalbemex.frm.nmap.ifs.OnGuidePathPlanCallBack;
import com.jalbemex.frm.nmap.ifs.OnNavigateChangeCallBack;
import com.jalbemex.frm.nmap.utils.NetUtil;
import com.jalbemex.frm.nmap.utils.RtmMath;
import com.jalbemex.net.RMNavigationUtil;
import com.solrotro.core.define.RTMapPointF;
import com.solrotro.core.define.RTMapPolyLine;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class RouteLayer extends BaseLayer {

	/**
	 * Distance below which a fix counts as on the route, used by both onLocationUpdated and
	 * checkDeviation; being public static and mutable, a change applies to every instance.
	 */
	public static int DISTANCE_LIMIT = 4;
	/**
	 * Arrival radius around the last route point, checked only once five or fewer navigation
	 * points remain.
	 */
	public static int DISTANCE_END = 10;
	/**
	 * Entries may be null, so every loop that removes these lines skips nulls.
	 */
	private List<RTMapPolyLine> routeLines = new ArrayList<RTMapPolyLine>();// 线路图层
	private List<RouteSegment> routeSegments = new ArrayList<RouteSegment>();// 楼层路线数据
	/**
	 * Holds the two ends of the connector drawn by drawPathLine: the current fix and the nearest
	 * route point or foot point.
	 */
	private List<RTMapPointF> pathPoints = new ArrayList<RTMapPointF>();
	/**
	 * Both positions are (segment index, point index) pairs into routeSegments for the highlighted
	 * step, filled by locateKeyIndices.
	 */
	private PathPosition startPosition = new PathPosition(-1, -1);// 路径点起始位置
	private PathPosition endPosition = new PathPosition(-1, -1);// 路径点结束位置

	/**
	 * The connector overlay; drawPathLine removes the old one before adding a new one.
	 */
	private RTMapPolyLine pathLine;

	/**
	 * Consecutive navigation fixes farther than DISTANCE_LIMIT from the route; reaching 6 calls
	 * replanNavigation, and a fix back on the route resets it to 0.
	 */
	private int stepCount = 0;
	/**
	 * Target of the last planNavigation or planGuideRoute call, reused by replanNavigation and
	 * replanFromLocation.
	 */
	private POI destination;
	/**
	 * Each entry is an important point or the final point, with its index in the route list and
	 * its ordinal among entries; locateKeyIndices relies on that ordinal to find the previous
	 * entry.
	 */
	private List<RouteNode> routeNodes = new LinkedList<RouteNode>();// 可迭代的路线数据
	private int pathIndex = 0;
	private RouteNode keyRouteNode;
	private OnNavigateChangeCallBack navigateCallBack;
	private OnGuidePathPlanCallBack guideCallBack;
	/**
	 * Both lists are created once in initLists and afterwards only cleared and refilled, so the
	 * getters hand out the live lists; navigatePoints keeps the whole route while
	 * navigateRoutePoints is trimmed during navigation.
	 */
	private ArrayList<NavigatePoint> navigatePoints;// 引导/导航的路点
	private ArrayList<NavigatePoint> navigateRoutePoints;// 导航的路点
	/**
	 * Front navigation point at the last redraw; onLocationUpdated redraws only when the front
	 * point differs from this.
	 */
	private NavigatePoint lastRouteBookPoint = null;
	/**
	 * Selects which list buildFloorSegments splits, and blocks clearLayer and setKeyRoute while
	 * true.
	 */
	private boolean navigating;
	private int routeColor = Color.parseColor("#17AE1C");
	/**
	 * Pixel width for new polylines; setLineWidth converts from dp.
	 */
	private int lineWidth = 40;
	/**
	 * Last fix from onLocationUpdated, used as the source for plans and replans; with
	 * pathConstraint its x and y can be overwritten with route coordinates.
	 */
	private Location location;
	/**
	 * When true, fixes are snapped onto the route instead of drawing a connector.
	 */
	private boolean pathConstraint = false;
	/**
	 * Mode flag passed to route requests; replanNavigation reuses the one given to planNavigation.
	 */
	private boolean guideMode = false;
	/**
	 * Consecutive failed navigation requests, shared by first plans and replans.
	 */
	private int replanCount = 0;
	private float routeDistance = 0;
	/**
	 * Set while a navigation request or its delayed retry is pending; planNavigationRoute returns
	 * at once and onLocationUpdated skips navigation work while it is set.
	 */
	private boolean requesting;
	private Handler handler;
	private int guideReplanCount = 0;
	/**
	 * Enables checkDeviation for fixes arriving in guide mode.
	 */
	private boolean replanWhenDeviated = false;
	private RouteNode lastRouteNode;
	private Context context;
	/**
	 * Notified after every onLocationUpdated call through its finally block.
	 */
	private OnLocationDealtListener locationListener;

	/**
	 * A (-1, -1) value means the point was not found in routeSegments.
	 */
	class PathPosition {
		// initial value -> (-1,-1)
		int floorIndex = -1;
		int pointIndex = -1;

		public PathPosition(int floorIndex, int pointIndex) {
			this.floorIndex = floorIndex;
			this.pointIndex = pointIndex;
		}

		public void setFloorIndex(int floorIndex) {
			this.floorIndex = floorIndex;
		}

		public void setPointIndex(int pointIndex) {
			this.pointIndex = pointIndex;
		}

		public void reset() {
			this.floorIndex = this.pointIndex = -1;
		}
	}

	public void setOnNavigateChangeCallBack(
			OnNavigateChangeCallBack navigateCallBack) {
		this.navigateCallBack = navigateCallBack;
	}

	/**
	 * Holds the layer only weakly so queued messages do not keep it from being collected; message
	 * -99, sent by replanNavigation, becomes onMyLocationObliqued on the handler's thread.
	 */
	private static class RouteHandler extends Handler{
		
		WeakReference<RouteLayer> weakReference;
		
		public RouteHandler(RouteLayer routeLayer) {
			weakReference = new WeakReference<RouteLayer>(routeLayer);
		}
		
		@Override
		public void handleMessage(android.os.Message msg) {
			RouteLayer routeLayer = weakReference.get();
			// A collected layer or missing context drops the message.
			if (routeLayer != null && routeLayer.context != null) {
				switch (msg.what) {
				case -99:
					if(routeLayer.navigateCallBack != null){
						routeLayer.navigateCallBack.onMyLocationObliqued();
					}
					break;
				}
			}
		}
	}
	
	/**
	 * Takes the width in dp; zero or negative values are ignored, and only lines drawn afterwards
	 * use the new width.
	 */
	public void setLineWidth(int width) {
		if (width <= 0) {
			return;
		}
		lineWidth = Utils.dp2px(context, width);
	}

	public void setOnGuidePathPlanCallBack(
			OnGuidePathPlanCallBack guideCallBack) {
		this.guideCallBack = guideCallBack;
	}

	/*
	 * Constructor
	 */
	RouteLayer(MapView mapView) {
		super(mapView);
		// The context is set before the handler exists, since RouteHandler checks it.
		this.context = mapView.getContext();
		handler = new RouteHandler(this);
		// The point lists must exist before any setter, hasData or clearLayer call.
		initLists();

	}

	@Override
	public void onBuildChanged() {

	}

	@Override
	public void onFloorChanged() {
		// Rebuilds or replans the route for the floor just shown.
		updateFloorRoute();
	}
	
	
	/**
	 * 更新当前楼层导航路线
	 */
	private void updateFloorRoute(){
		if (navigating) {
			if (location != null&&location.getFloor().equals(mapView.loadedFloor)) {
				
				replanNavigation();
			}
		} else {
			if (!navigatePoints.isEmpty()) {
				refreshRoute();
				locateKeyIndices();
				// A highlight needs a start and an end found in the segment data (reset() sets both
				// to -1).
				if (!(startPosition == null && endPosition == null)) {
					if (startPosition.floorIndex > -1
							&& startPosition.pointIndex > -1
							&& endPosition.floorIndex > -1
							&& endPosition.pointIndex > startPosition.pointIndex) {
						NavigatePoint np = routeSegments.get(
								startPosition.floorIndex).getPoints().get(
								startPosition.pointIndex);
						NavigatePoint np1 = routeSegments.get(
								endPosition.floorIndex).getPoints().get(
								endPosition.pointIndex);

						if ((np.getBuildId().equals(
								mapView.getCurrentBuildId()) && np.getFloor()
								.equals(mapView.getCurrentFloor()))
								|| ((np1.getBuildId().equals(mapView
										.getCurrentBuildId()) && np1.getFloor()
										.equals(mapView.getCurrentFloor())))) {
							RTMapPolyLine line = routeLines
									.get(startPosition.floorIndex);
							mapView.mapEngine
									.setOverlayLineSegmentStyle(line, 0,
											startPosition.pointIndex,
											endPosition.pointIndex);
							// Centres the map on the end point of the highlighted step.
							mapView.moveToCenter(np1.getX(), np1.getY());
						}

					}
				}

			}

		}
	}
	

	/**
	 * 刷新路线数据
	 */
	private void refreshRoute() {
		if (navigating) {
			if (navigateRoutePoints == null || navigateRoutePoints.isEmpty()) {
				return;
			}
		} else {
			if (navigatePoints == null || navigatePoints.isEmpty()) {
				return;
			}
		}
		buildFloorSegments();
		drawRoute();
	}

	/**
	 * 按当前楼层拆分路线数据
	 */
	private void buildFloorSegments() {
		ArrayList<NavigatePoint> pointList;
		if (navigating) {
			pointList = navigateRoutePoints;
		} else {
			pointList = navigatePoints;
		}
		if (pointList == null || pointList.size() == 0) {
			return;

		}
		// Cleared only after the input check, so an empty list leaves the old segments in place.
		routeSegments.clear();
		RouteSegment rs = null;
		boolean changed = true;
		for (int i = 0, count = pointList.size(); i < count; i++) {
			NavigatePoint np = pointList.get(i);
			if (np.getBuildId().equals(mapView.getCurrentBuildId())
					&& np.getFloor().equals(mapView.getCurrentFloor())) {
				if (changed) {
					rs = new RouteSegment(np.getFloor());
					routeSegments.add(rs);
					changed = false;
				}
				rs.addPoint(np);
			} else {
				changed = true;
			}
		}
	}

	private void drawRoute() {
		drawRouteLines();
	}

	/**
	 * 绘制引导线
	 * 
	 * @param pathPoints
	 */
	private void drawPathLine(List<RTMapPointF> pathPoints) {

		if (pathLine != null) {
			mapView.mapEngine.removeOverlayLine(pathLine);
		}

		if (pathPoints == null || pathPoints.size() <= 1) {
			return;
		}

		RTMapPointF rtMapPointF = pathPoints.get(0);
		RTMapPointF rtMapPointF1 = pathPoints.get(1);

		// Uses style argument 2, where route lines use 1.
		pathLine = new RTMapPolyLine(new RTMapPointF[] { rtMapPointF,
				rtMapPointF1 }, 2, lineWidth);
		mapView.mapEngine.addOverlayLine(pathLine);
	}

	/**
	 * 渲染线路
	 */
	private void drawRouteLines() {
		if (routeSegments.size() < 1) {
			return;
		}
		for (RTMapPolyLine line : routeLines) {
			if (line == null)
				continue;
			mapView.mapEngine.removeOverlayLine(line);
		}
		routeLines.clear();

		for (int floorIndex = 0; floorIndex < routeSegments.size(); floorIndex++) {
			List<NavigatePoint> np1 = routeSegments.get(floorIndex).getPoints();

			// Only x and y of each point reach the overlay.
			RTMapPointF[] rtMapPointFs = new RTMapPointF[np1.size()];
			for (int pointIndex = 0; pointIndex < np1.size(); pointIndex++) {
				NavigatePoint np = np1.get(pointIndex);
				rtMapPointFs[pointIndex] = new RTMapPointF(np.getX(), np.getY());

			}
			// A segment with fewer than two points draws no line (null keeps routeLines in step with
			// routeSegments); the later segments are still drawn.
			if (rtMapPointFs.length < 2) {
				routeLines.add(null);
				continue;
			}
			RTMapPolyLine rtMapPolyLine = new RTMapPolyLine(rtMapPointFs, 1,
					lineWidth);

			mapView.mapEngine.addOverlayLine(rtMapPolyLine);

			routeLines.add(rtMapPolyLine);
		}

	}

	@Override
	public boolean isEmpty() {
		return !hasData();
	}

	@Override
	public void clearLayer() {
		if (navigating) {
			return;
		}

		routeNodes.clear();
		navigatePoints.clear();
		navigateRoutePoints.clear();

		endPosition.reset();
		startPosition.reset();

		keyRouteNode = null;
		destination = null;
		lastRouteNode = null;
		guideMode = false;
		replanCount = 0;
		guideReplanCount = 0;
		for (RTMapPolyLine routeLine : routeLines) {
			if (routeLine == null)
				continue;
			mapView.mapEngine.removeOverlayLine(routeLine);
		}
		routeLines.clear();
		if (pathLine != null)
			mapView.mapEngine.removeOverlayLine(pathLine);
	}

	private void initLists() {
		navigatePoints = new ArrayList<NavigatePoint>();
		navigateRoutePoints = new ArrayList<NavigatePoint>();
	}

	public boolean hasData() {
		// Looks only at the guide list, not at the trimmed navigation list.
		return navigatePoints != null && navigatePoints.size() != 0;
	}

	public List<RouteNode> getRouteNodes() {
		return routeNodes;
	}

	/**
	 * 选择当前关键节点
	 * 
	 * @param keyRouteNode
	 */
	public void setKeyRoute(RouteNode keyRouteNode) {
		if (navigatePoints.isEmpty() || navigating) {
			return;
		}
		this.keyRouteNode = keyRouteNode;
		locateKeyIndices();
		if (!(this.keyRouteNode.getFloor()).equals(mapView.getCurrentFloor())) {
			mapView.loadMap(mapView.getCurrentBuildId(),
					this.keyRouteNode.getFloor());
		} else {
			if (!(endPosition.floorIndex == -1 && startPosition.floorIndex == -1)) {
				if (endPosition.floorIndex > -1 && startPosition.floorIndex > -1
						&& endPosition.pointIndex > startPosition.pointIndex) {
					RTMapPolyLine line = routeLines.get(startPosition.floorIndex);
					mapView.mapEngine.setOverlayLineSegmentStyle(line, 0,
							startPosition.pointIndex, endPosition.pointIndex);
					mapView.moveToCenter(this.keyRouteNode.getX(),
							this.keyRouteNode.getY());
				}
			}
		}
	}

	/**
	 * 定位关键点的位置
	 */
	private void locateKeyIndices() {
		if (keyRouteNode == null) {
			return;
		}
		startPosition.reset();
		endPosition.reset();
		NavigatePoint endPoint;
		NavigatePoint startPoint;
		int i = keyRouteNode.getKeyIndex() - 1;
		if (i >= 0) {
			RouteNode routeNode = routeNodes.get(i);
			startPoint = navigatePoints.get(routeNode.getIndex());
		} else {
			startPoint = navigatePoints.get(0);
		}
		endPoint = navigatePoints.get(keyRouteNode.getIndex());
		boolean sFound = false, eFound = false;
		for (int floorIndex = 0; floorIndex < routeSegments.size(); floorIndex++) {
			List<NavigatePoint> points = routeSegments.get(floorIndex).getPoints();
			for (int pointIndex = 0; pointIndex < points.size(); pointIndex++) {
				NavigatePoint node = points.get(pointIndex);
				if (node.equals(startPoint)) {
					startPosition.setFloorIndex(floorIndex);
					startPosition.setPointIndex(pointIndex);
					sFound = true;
					break;
				}
			}
			if (sFound) {
				break;
			}
		}
		for (int floorIndex = 0; floorIndex < routeSegments.size(); floorIndex++) {
			List<NavigatePoint> points = routeSegments.get(floorIndex).getPoints();
			for (int pointIndex = 0; pointIndex < points.size(); pointIndex++) {
				NavigatePoint node = points.get(pointIndex);
				if (node.equals(endPoint)) {
					endPosition.setFloorIndex(floorIndex);
					endPosition.setPointIndex(pointIndex);
					eFound = true;
					break;
				}
			}
			if (eFound) {
				break;
			}
		}
	}

	public ArrayList<NavigatePoint> getNavigatePoints() {
		return navigatePoints;
	}

	/**
	 * 设置导航或者引导点路点的入口
	 */
	public void setNavigatePoints(ArrayList<NavigatePoint> navigatePoints) {
		// 更新路径之前重置位置
		startPosition.reset();
		endPosition.reset();
		keyRouteNode = null;
		this.navigatePoints.clear();
		this.navigatePoints.addAll(navigatePoints);
		setNavigateRoutePoints(navigatePoints);
	}
	private void setNavigateRoutePoints(ArrayList<NavigatePoint> navigatePoints) {
		navigateRoutePoints.clear();
		navigateRoutePoints.addAll(navigatePoints);
	}

	public ArrayList<NavigatePoint> getNavigateRoutePoints() {
		return navigateRoutePoints;
	}
	public boolean isNavigating() {
		return navigating;
	}

	/**
	 * Uses mode false.
	 */
	public void planNavigation(POI destination) {
		planNavigation(destination, false);
	}

	/**
	 * navigating is set before the request because the response handler drops results once
	 * navigating is false; without a known location, failure is reported at once.
	 */
	public void planNavigation(POI destination, boolean mode) {
		guideMode = mode;
		if (location != null && destination != null) {
			this.destination = destination;
			navigating = true;
			POI source = new POI(location.getBuildId(), location.getFloor(),
					"我的位置", location.getX(), location.getY());
			if (navigateCallBack != null) {
				navigateCallBack.onNavigationBegin();
			}
			// tip true makes a successful result report onNavigationStarted and switch location
			// mode.
			planNavigationRoute(source, destination, mode, true);
		} else {
			if (navigateCallBack != null) {
				navigateCallBack.onNavigationFailed("Unkown the location");
			}
			navigating = false;
		}
	}

	/**
	 * 引导模式切换
	 */
	public void changeToGuide() {

		if (guideCallBack != null) {
			guideCallBack.onGuidePathPlanBegin();
		}

		if (!navigating) {
			if (guideCallBack != null) {
				guideCallBack.onGuidePathPlanError("Alread in guide mode");
			}
			return;
		}
		// 取消导航或引导的事件
		if (navigateCallBack != null) {
			navigateCallBack.onNavigationFinished();
		}

		navigating = false;

		if (navigateRoutePoints.isEmpty() || navigateRoutePoints.size() < 2) {
			if (guideCallBack != null) {
				guideCallBack.onGuidePathPlanError("The Path's size error");
			}
			return;
		}

		routeNodes.clear();
		navigatePoints.clear();
		navigatePoints.addAll(navigateRoutePoints);

		int size = navigatePoints.size();
		// Example: five points with only point 2 important give nodes (p2, index 2, ordinal 0) and
		// (p4, index 4, ordinal 1, final).
		for (int i = 0; i < size; i++) {
			NavigatePoint point = navigatePoints.get(i);
			if (i == size - 1) {
				// 终点
				routeNodes.add(new RouteNode(point, i, routeNodes.size(), true));
				break;
			}
			if (point.isImportant()) {
				routeNodes.add(new RouteNode(point, i, routeNodes.size()));
			}
		}
		startPosition.reset();
		endPosition.reset();
		keyRouteNode = null;
		// Mode 2 is also set by stopNavigation and cancelNavigation, while navigation sets 3.
		mapView.setLocationMode(2);
		refreshRoute();
		if (guideCallBack != null) {
			guideCallBack.onGuidePathPlanSuccess(routeDistance, navigatePoints,
					routeNodes, true);
		}

	}

	/**
	 * 切换至导航模式
	 */
	public void changeToNavigation() {
		if (navigateCallBack != null) {
			navigateCallBack.onNavigationBegin();
		}
		if (navigatePoints.isEmpty()) {
			if (navigateCallBack != null) {
				navigateCallBack.onNavigationFailed("The Path is empty");
			}
			return;
		}
		if (navigating) {
			if (navigateCallBack != null) {
				navigateCallBack.onNavigationFailed("Already in navigation mode");
			}
			return;
		}

		if (location == null) {
			if (navigateCallBack != null) {
				navigateCallBack.onNavigationFailed("Unkown the location");
			}
			return;
		}

		// Cleared so onLocationUpdated does not skip fixes because of an earlier request.
		requesting = false;
		if (getNavigateRoutePoints().size() < 2) {
			if (navigateCallBack != null) {
				navigateCallBack.onNavigationFailed("The Path's size error");
			}
			return;
		}
		Log.d("mapsdk", "更改为导航模式");

		if (navigateCallBack != null) {
			navigateCallBack.onNavigationStarted(routeDistance,
					getNavigateRoutePoints(), true);
		}

		navigating = true;
		mapView.setLocationMode(3);
		stepCount = 0;
		keyRouteNode = null;
		refreshRoute();
	}

	/**
	 * Keeps the point lists but removes all drawn lines; onNavigationFinished fires only if
	 * navigation was active.
	 */
	public void stopNavigation() {

		mapView.setLocationMode(2);

		for (RTMapPolyLine routeLine : routeLines) {
			if (routeLine == null)
				continue;
			mapView.mapEngine.removeOverlayLine(routeLine);
		}
		routeLines.clear();
		replanCount = 0;
		if (pathLine != null)
			mapView.mapEngine.removeOverlayLine(pathLine);

		if (navigating) {
			navigating = false;
			if (navigateCallBack != null) {
				navigateCallBack.onNavigationFinished();
			}
		}
	}

	public void setPathConstraint(boolean pathConstraint) {
		this.pathConstraint = pathConstraint;
	}

	public boolean isConstraint() {
		return pathConstraint;
	}

	/**
	 * Allows one request at a time through `requesting`; the request is made in the source's
	 * building.
	 */
	private void planNavigationRoute(final POI source, final POI destination,
			final boolean mode, final boolean tip) {
		if (requesting) {
			return;
		}
		requesting = true;

		RMNavigationUtil.requestNavigation(source.getBuildId(), source,
				destination, null, true, mode, true,
				new RMNavigationUtil.OnNavigationListener() {

					@Override
					public void onFinished(RMRoute result) {
						// A navigation stopped or cancelled while this was asked is not started
						// again.
						if (!navigating) {
							requesting = false;
							return;
						}

						// An error code of 0 marks success.
						if (result.getError_code() == 0) {
							replanCount = 0;

							requesting = false;

							// A route with fewer than two points ends navigation.
							if (result.getPointlist().size() < 2) {
								if (navigateCallBack != null) {
									navigateCallBack
											.onNavigationFailed("The Path's size error");
								}
								navigating = false;
								return;
							}

							// The route's length in metres, as the screens show it.
							routeDistance = result.getDistance();
							for (NavigatePoint navigatePoint : result
									.getPointlist()) {
								logMessage("Path Node ========>"
										+ navigatePoint.getFloor() + " "
										+ navigatePoint.getAroundPoiName() + " "
										+ navigatePoint.getAction() + " "
										+ navigatePoint.getDistance());
							}

							// Replaces both point lists and resets the highlight before the route
							// is redrawn.
							setNavigatePoints(result.getPointlist());// 路点信息
							// tip is true for the first plan and false for replans, which report
							// through onPathReplaned instead.
							if (tip) {
								if (navigateCallBack != null) {
									navigateCallBack
											.onNavigationStarted(
													routeDistance,
													result.getPointlist(),
													false);
								}
								mapView.setLocationMode(3);
							} else {
								if (navigateCallBack != null) {
									navigateCallBack.onPathReplaned(routeDistance,
											result.getPointlist());
								}
							}
							stepCount = 0;
							refreshRoute();
						} else {
							// 网络是否可用
							if (NetUtil.isNetworkAvailable(context)) {
								replanCount++;
								requesting = false;
								// The first call plus up to three retries means four attempts in
								// total. replanCount is shared with replanNavigation(), and it is
								// zeroed on success, on final failure and by stop and cancel.
								if (replanCount < 4) {// 尝试的次数
									logMessage(Utils.getClassInfo()
											+ Utils.getMethodName()
											+ Utils.getLineInfo()
											+ " replan navigate " + replanCount);
									planNavigationRoute(source, destination,
											mode, tip);

								} else {
									requesting = false;
									replanCount = 0;
									logMessage(Utils.getClassInfo()
											+ Utils.getMethodName()
											+ Utils.getLineInfo()
											+ " replan navigate error"
											+ result.getError_msg());
									if (navigateCallBack != null) {
										navigateCallBack
												.onNavigationFailed(result
														.getError_msg());
									}

									navigating = false;
								}
							} else {
								Toast.makeText(context, "当前网络不可用，5秒后重新规划",
										Toast.LENGTH_SHORT).show();
								// A Handler built without arguments binds to the calling thread's
								// looper, so this callback has to run on a looper thread.
								Handler handler = new Handler();
								handler.postDelayed(new Runnable() {

									@Override
									public void run() {
										replanCount++;
										// requesting stays true through the 5 s wait, holding back
										// other navigation requests and fix processing until this
										// runs.
										requesting = false;
										if (replanCount < 4) {// 尝试的次数
											logMessage(Utils.getClassInfo()
													+ Utils.getMethodName()
													+ Utils.getLineInfo()
													+ " replan navigate "
													+ replanCount);
											planNavigationRoute(source,
													destination, mode, tip);

										} else {
											replanCount = 0;
											logMessage(Utils.getClassInfo()
													+ Utils.getMethodName()
													+ Utils.getLineInfo()
													+ " replan navigate error"
													+ result.getError_msg());
											if (navigateCallBack != null) {
												navigateCallBack
														.onNavigationFailed(result
																.getError_msg());
											}

											navigating = false;
										}
									}
								}, 5000);
							}
						}
					}
				});
	}

	/**
	 * Guide requests have no `requesting` guard, so each overlapping request applies its own
	 * result when it arrives.
	 */
	public void planGuide(final POI source, final POI destination,
			final boolean mode) {
		planGuideRoute(source, destination, mode, true);
	}

	private void planGuideRoute(final POI source, final POI destination,
			final boolean mode, final boolean need) {
		logMessage(Utils.getClassInfo() + Utils.getMethodName()
				+ Utils.getLineInfo());
		// need controls only whether onGuidePathPlanBegin is reported.
		if (need && guideCallBack != null) {
			guideCallBack.onGuidePathPlanBegin();
		}
		// Stored before the request, so a later replan targets it even if this request fails.
		this.destination = destination;

		RMNavigationUtil.requestNavigation(source.getBuildId(), source,
				destination, null, true, mode, true,
				new RMNavigationUtil.OnNavigationListener() {
					@Override
					public void onFinished(RMRoute result) {
						if (result.getError_code() == 0) {
							guideReplanCount = 0;
							List<NavigatePoint> pointlist = result
									.getPointlist();
							int size = pointlist.size();
							if (size < 2) {
								logMessage(Utils.getClassInfo()
										+ Utils.getMethodName()
										+ Utils.getLineInfo()
										+ " route size left 2");
								if (guideCallBack != null) {
									guideCallBack
											.onGuidePathPlanError("path error");
								}

								return;
							}

							// Key nodes are rebuilt with the same rule as in changeToGuide before
							// the points are stored.
							routeNodes.clear();
							for (int i = 0; i < size; i++) {
								NavigatePoint point = pointlist.get(i);
								if (i == size - 1) {
									// 终点
									routeNodes.add(new RouteNode(point, i,
											routeNodes.size(), true));
									break;
								}
								if (point.isImportant()) {
									routeNodes.add(new RouteNode(point, i,
											routeNodes.size()));
								}
							}
							setNavigatePoints(result.getPointlist());
							refreshRoute();
							// routeDistance is set after drawing but before the success callback
							// reads it.
							routeDistance = result.getDistance();
							if (guideCallBack != null) {
								guideCallBack.onGuidePathPlanSuccess(routeDistance,
										result.getPointlist(), routeNodes, false);
							}

						} else {
							logMessage(Utils.getClassInfo()
									+ Utils.getMethodName()
									+ Utils.getLineInfo() + " replan guide error");

							if (guideCallBack != null) {
								guideCallBack.onGuidePathPlanError(result
										.getError_msg());
							}
						}
					}
				});
	}

	/**
	 * Uses mode false.
	 */
	public void planGuide(POI source, POI destination) {
		planGuide(source, destination, false);

	}

	public boolean isReplanWhenDeviated() {
		return replanWhenDeviated;
	}

	/**
	 * 启用引导时，偏离路线是否重新规划
	 */
	public void setReplanWhenDeviated(boolean replan) {
		this.replanWhenDeviated = replan;
	}

	/**
	 * Consecutive guide fixes judged off the route; six trigger replanFromLocation.
	 */
	private int offRouteCount = 0;
	/**
	 * 引导偏离路线检测，连续偏离多次后重新规划
	 */
	private void checkDeviation() {
		if (!hasData()) {
			return;
		}

		if (navigating) {
			return;
		}
		float minDis1 = -1.0f, minDis2 = -1.0f;

		int lineCount = navigatePoints.size() - 1;
		for (int i = 0; i < lineCount; i++) {
			NavigatePoint point1 = navigatePoints.get(i);
			NavigatePoint point2 = navigatePoints.get(i + 1);
			// 只处理同层路段
			boolean sameFloor = point2.getFloor().equals(point1.getFloor())
					&& point2.getFloor().equals(location.getFloor())
					&& point2.getBuildId().equals(location.getBuildId())
					&& point2.getBuildId().equals(point1.getBuildId());
			if (!sameFloor) {
				break;
			}
			float[] point = RtmMath.getVerticalPoint(location.getX(),
					location.getY(), point1.getX(), Math.abs(point1.getY()),
					point2.getX(), Math.abs(point2.getY()));
			if (RtmMath.getNearlyPoint(point[0], point[1], point1.getX(),
					Math.abs(point1.getY()), point2.getX(),
					Math.abs(point2.getY()))) {
				float d = RMathUtils.distance(location.getX(),
						location.getY(), point[0], point[1]);
				if (minDis1 == -1.0f || minDis1 > d) {
					minDis1 = d;
				}
			} else {
				float d = RMathUtils.distance(location.getX(),
						location.getY(), point1.x, point1.getY());
				if (minDis2 == -1.0f || minDis2 > d) {
					minDis2 = d;
				}

			}
		}

		// The vertex distance is used when no foot fell inside a segment or it is shorter.
		// Example: minDis1 -1 and minDis2 3 resets the count; minDis1 5 and minDis2 -1 adds one.
		if (minDis1 == -1.0f || (minDis2 != -1.0f && minDis2 < minDis1)) {
			if (minDis2 < DISTANCE_LIMIT) {
				offRouteCount = 0;
			} else {
				offRouteCount++;
			}
		} else {
			if (minDis1 < DISTANCE_LIMIT) {
				offRouteCount = 0;
			} else {
				offRouteCount++;
			}
		}

		// The count starts again with each replan, so a user who stays off the route asks again
		// only after six more fixes.
		if (offRouteCount >= 6) {
			offRouteCount = 0;
			replanFromLocation();

		}

	}
	/*
	 * 取消导航路线
	 */
	public void cancelNavigation() {

		mapView.setLocationMode(2);

		for (RTMapPolyLine routeLine : routeLines) {
			if (routeLine == null)
				continue;
			mapView.mapEngine.removeOverlayLine(routeLine);
		}
		routeLines.clear();
		replanCount = 0;
		if (pathLine != null)
			mapView.mapEngine.removeOverlayLine(pathLine);

		if (navigating) {
			navigating = false;
			if (navigateCallBack != null) {
				navigateCallBack.onNavigationCanceled();
			}
		}
	
	}
	/**
	 * 取点重新规划
	 */
	private void replanFromLocation() {

		if (guideCallBack != null) {
			guideCallBack.onGuidePathReplan();
		}

		planGuide(
				new POI(location.getBuildId(), location.getFloor(), "我的位置",
						location.getX(), location.getY()), destination);
	}

	/**
	 * Fixes are handled in onLocationUpdated instead.
	 */
	@Override
	public void onLocationChanged(Location location) {
	}

	/**
	 * Handles each fix: guide mode only stores it and may check deviation; navigation finds the
	 * nearest route position, trims passed points, draws a connector or snaps, replans, detects
	 * arrival, reports the route book and redraws when the front point changes. The finally block
	 * notifies the listener on every path, early returns included.
	 */
	void onLocationUpdated(Location location) {
		
		try {

		this.location = location;

		if (!navigating) {
			if (replanWhenDeviated) {
				if (hasData()) {
					checkDeviation();
				}
			}
			
			return;
		}

		if (requesting) {
			return;
		}

		// 未在重新规划或者没有数据

		float distance = -1.0f;
		int size = navigateRoutePoints.size();
		// With fewer than two points only a redraw is attempted.
		if (size <= 1 || requesting) {
			refreshRoute();
			return;
		}
		// size now counts segments, one fewer than points.
		size--;
		NavigatePoint point1, point2;
		float minDis1 = -1.0f, minDis2 = -1.0f;
		int pointindex = 0;
		point1 = null;
		int prevOnRouteIndex = 0;
		NavigatePoint npp1 = null;
		// 路线上离当前位置最近的垂点
		NavigatePoint footPoint = null;
		// i is advanced inside the body, so after get(++i) it indexes point2: prevOnRouteIndex
		// becomes the segment's end index and pointindex its start index.
		for (int i = 0; i < size;) {
			point1 = navigateRoutePoints.get(i);
			point2 = navigateRoutePoints.get(++i);
			// 只处理同层路段
			boolean sameFloor = point2.getFloor().equals(point1.getFloor())
					&& point2.getFloor().equals(location.getFloor())
					&& point2.getBuildId().equals(location.getBuildId())
					&& point2.getBuildId().equals(point1.getBuildId());

			if (sameFloor) {
				float[] point = RtmMath.getVerticalPoint(location.getX(),
						location.getY(), point1.getX(), Math.abs(point1.getY()),
						point2.getX(), Math.abs(point2.getY()));
				// 垂直点在[a, b]之间
				if (RtmMath.getNearlyPoint(point[0], point[1], point1.getX(),
						Math.abs(point1.getY()), point2.getX(),
						Math.abs(point2.getY()))) {
					float d = RMathUtils.distance(location.getX(),
							location.getY(), point[0], point[1]);
					if (minDis1 == -1.0f || minDis1 > d) {
						minDis1 = d;
						footPoint = new NavigatePoint();
						footPoint.setX(point[0]);
						footPoint.setY(point[1]);
						footPoint.setFloor(location.getFloor());
						footPoint.setBuildId(location.getBuildId());
						// Example: a foot on segment 2→3 sets this to 3; later points 0 to 2 are
						// removed and the foot is inserted at the front, ahead of old point 3.
						prevOnRouteIndex = i;
					}
				} else {
					float d = RMathUtils.distance(location.getX(),
							location.getY(), point1.x, point1.getY());
					if (minDis2 == -1.0f || minDis2 > d) {
						minDis2 = d;
						pointindex = i - 1;
						npp1 = point1;

					}
				}

			} // end sameFloor check
			else {

				break;
			}
		}// for
		// The vertex case is taken when no foot fell inside a segment or the vertex is closer.
		if (minDis1 == -1.0f || (minDis2 != -1.0f && minDis2 < minDis1)) {
			distance = minDis2;
			if (distance < DISTANCE_LIMIT) {
				// 当前点为下一个点，低于阀值,引导
				stepCount = 0;

				// Removes the points before the nearest vertex so it becomes the front; pointindex
				// 2 removes two points.
				for (int i = 0; i < pointindex; i++) {
					navigateRoutePoints.remove(0);
				}

				pathPoints.clear();
				if (pathLine != null) {
					mapView.mapEngine.removeOverlayLine(pathLine);
					pathLine = null;
				}
			} else {// 计算点和垂点

				pathPoints.clear();

				pathPoints.add(new RTMapPointF(location.getX(), location
						.getY()));

				pathPoints.add(new RTMapPointF(npp1.getX(),
						npp1.getY()));

				drawPathLine(pathPoints);
				stepCount++;
			}
		} else {
			distance = minDis1;
			if (distance < DISTANCE_LIMIT) {
				// 当前点为垂点，低于阀值,引导
				stepCount = 0;
				for (int i = 0; i < prevOnRouteIndex; i++) {
					navigateRoutePoints.remove(0);
				}
				navigateRoutePoints.add(0, footPoint);

				pathPoints.clear();

				if (pathLine != null) {
					mapView.mapEngine.removeOverlayLine(pathLine);
					pathLine = null;
				}
			} else {// 计算点和垂点
				// Snaps the fix to the foot point instead of drawing a connector.
				if (pathConstraint) {// 约束模式
					location.setX(footPoint.getX());
					location.setY(footPoint.getY());
				} else {
					pathPoints.clear();

					pathPoints.add(new RTMapPointF(location.getX(),
							location.getY()));

					pathPoints.add(new RTMapPointF(footPoint.getX(),
							footPoint.getY()));

					drawPathLine(pathPoints);
				}
				stepCount++;
			}
		}

		// The return skips arrival and route book updates for this fix.
		if (stepCount >= 6 && !requesting && navigating) {
			// 重新规划
			replanNavigation();
			
			return;
		}
		// Example: with four points left and the fix 8 from the last one (below 10), onArrived
		// fires, the list is cleared and navigation stops.
		if (navigateRoutePoints.size() <= 5) {
			NavigatePoint lastPoint = navigateRoutePoints
					.get(navigateRoutePoints.size() - 1);
			distance = RMathUtils.distance(location.getX(),
					location.getY(), lastPoint.getX(), lastPoint.getY());

			if (distance < DISTANCE_END) {
				logMessage(Utils.getClassInfo()
						+ Utils.getMethodName() + Utils.getLineInfo()
						+ " navigate over");
				if (navigateCallBack != null) {

					navigateCallBack.onArrived();
				}

				// 清除路线
				navigateRoutePoints.clear();
				// stopNavigation then reports onNavigationFinished after onArrived.
				stopNavigation();

				return;
			}
		}

		if (navigateRoutePoints.isEmpty()) {
			refreshRoute();
			return;
		}

		// Works on a copy with a local node list that hides the field, so getRouteNodes() is
		// unchanged; node indices count from the current front point.
		List<NavigatePoint> routePoints = new ArrayList<NavigatePoint>();
		routePoints.addAll(navigateRoutePoints);
		List<RouteNode> routeNodes = new ArrayList<RouteNode>();

		int routeRemainSize = routePoints.size();
		for (int i = 0; i < routeRemainSize; i++) {
			NavigatePoint point = routePoints.get(i);
			if (i == routeRemainSize - 1) {
				// 终点
				routeNodes.add(new RouteNode(point, i, routeNodes.size(), true));
				break;
			}
			if (point.isImportant()) {
				routeNodes.add(new RouteNode(point, i, routeNodes.size()));
			}
		}

		// Only the first node gets its distance from the fix before the route book is reported.
		if (routeNodes.size() > 0) {
			RouteNode tmpLastRouteNode = routeNodes.get(0);
			float sd = RMathUtils.distance(location.getX(),
					location.getY(), tmpLastRouteNode.getX(),
					tmpLastRouteNode.getY());
			tmpLastRouteNode.setDistance(sd);

			logMessage(Utils.getClassInfo() + Utils.getMethodName()
					+ Utils.getLineInfo() + " routebook changed");

			if (navigateCallBack != null) {
				navigateCallBack
						.onRouteBookChanged(routeNodes, tmpLastRouteNode);
			}

		}

		 point1 = navigateRoutePoints.get(0);

		// Snaps the fix to the front point, which is the nearest vertex or the inserted foot
		// point.
		if (pathConstraint) {// 约束模式
			location.setX(point1.getX());
			location.setY(point1.getY());
		}

		// A first fix redraws because lastRouteBookPoint starts null.
		if (!point1.equals(lastRouteBookPoint)) {
			lastRouteBookPoint = point1;
			refreshRoute();
			
			return;
		}

		
		} finally {
			// The listener sees the fix after any snapping above.
			if (locationListener != null) {
				locationListener.onLocationDealt(location);
			}
		}

	}

	/**
	 * 重新规划,使用当前的setting重新规划， Handler 通知正在重新规划
	 */
	private void replanNavigation() {

		handler.sendEmptyMessage(-99);

		stepCount = 0;

		pathPoints.clear();

		if (pathLine != null) {
			mapView.mapEngine.removeOverlayLine(pathLine);
			pathLine = null;
		}

		for (RTMapPolyLine routeLine : routeLines) {
			if (routeLine == null)
				continue;
			mapView.mapEngine.removeOverlayLine(routeLine);
		}
		routeLines.clear();

		planNavigationRoute(new POI(location.getBuildId(), location.getFloor(),
				"我的位置", location.getX(), location.getY()), destination, guideMode,
				false);

		refreshRoute();
	}

	/**
	 * Every message goes out at error level.
	 */
	private void logMessage(String s) {
		Utils.Log.e(s);
	}

	public void setOnLocationDealtListener(OnLocationDealtListener listener) {
		locationListener = listener;
	}
}
