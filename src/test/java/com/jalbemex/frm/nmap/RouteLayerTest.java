/*
 * Drives a map view inside a Robolectric activity against the local server that ServerRule
 * provides. It checks guide planning, turn-by-turn navigation, stopping, marker layers and the
 * failure paths. Setup loads a floor, waits for the load callback, then hooks the route layer's
 * plan and navigation callbacks. Each callback appends a short string to a shared event list,
 * which the tests wait on or assert. Location fixes go in through the map view, and the drawn
 * result is read back from the map engine's overlay lines and markers.
 */
package com.jalbemex.frm.nmap;

import android.app.Activity;

import com.jalbemex.common.model.POI;
import com.jalbemex.common.model.RMLocation;
import com.jalbemex.core.XunluMap;
import com.jalbemex.core.model.NavigatePoint;
import com.jalbemex.frm.nmap.entry.Marker;
import com.jalbemex.frm.nmap.entry.RouteNode;
import com.jalbemex.frm.nmap.ifs.OnGuidePathPlanCallBack;
import com.jalbemex.frm.nmap.ifs.OnMapLoadCallBack;
import com.jalbemex.frm.nmap.ifs.OnNavigateChangeCallBack;
import com.jalbemex.server.ServerRule;
import com.solrotro.core.define.RTMapPolyLine;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RouteLayerTest {

    private static final String BUILD = "862200050030300012";
    /**
     * Three fixed destinations in the one building, two on F1 and one on F2, each with its map
     * coordinates.
     */
    private static final POI BLUE_FROG = new POI("Blue Frog", BUILD, 94, "F1", 256.5565f, 257.226f);
    private static final POI STARBUCKS = new POI("STARBUCKS", BUILD, 42, "F1", 485.0545f, 286.96f);
    private static final POI ASHLEY = new POI("Ashley", BUILD, 109, "F2", 451.7295f, 224.43f);

    @Rule
    public ServerRule rule = new ServerRule();

    private MapView map;
    private RouteLayer route;
    /**
     * A copy-on-write list, because callbacks append to it while ServerRule.until reads it.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    /**
     * Set by both the guide and the navigation callbacks, holding the latest planned length and
     * route nodes.
     */
    private float distance;
    private List<RouteNode> nodes;

    @Before
    public void openMap() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        XunluMap.getInstance().init(activity);
        map = new MapView(activity, null);
        activity.setContentView(map);
        map.setOnMapLoadCallBack(new OnMapLoadCallBack() {
            public void onMapLoadBegin() {
            }

            public void onMapLoaded(float progress) {
            }

            public void onMapLoadOver() {
                events.add("loaded");
            }

            public void onMapLoadError(String msg) {
                events.add("load error");
            }
        });
        map.loadMap(BUILD, "F1");
        // Later steps need the floor to be loaded, so setup blocks until onMapLoadOver has fired.
        await("loaded");
        route = map.getRouterLayer();
        route.setOnGuidePathPlanCallBack(new OnGuidePathPlanCallBack() {
            public void onGuidePathPlanBegin() {
                events.add("guide begin");
            }

            public void onGuidePathPlanSuccess(float d, List<NavigatePoint> points, List<RouteNode> n, boolean hasLeader) {
                distance = d;
                nodes = n;
                events.add("guide planned");
            }

            public void onGuidePathReplan() {
            }

            public void onGuidePathPlanError(String msg) {
                events.add("guide error " + msg);
            }
        });
        route.setOnNavigateChangeCallBack(new OnNavigateChangeCallBack() {
            public void onNavigationBegin() {
                events.add("begin");
            }

            public void onNavigationFailed(String msg) {
                events.add("failed " + msg);
            }

            public void onNavigationStarted(float d, List<NavigatePoint> points, boolean isPathReplan) {
                distance = d;
                events.add("started");
            }

            public void onRouteBookChanged(List<RouteNode> n, RouteNode next) {
                nodes = n;
                // Records the next node's action code and its distance rounded to a whole number;
                // for example, action 2 at 185.4 gives "book 2 185".
                events.add("book " + next.getAction() + " " + Math.round(next.getDistance()));
            }

            public void onPathReplaned(float d, List<NavigatePoint> points) {
                events.add("replanned");
            }

            public void onMyLocationObliqued() {
                events.add("obliqued");
            }

            public void onArrived() {
                events.add("arrived");
            }

            public void onNavigationFinished() {
                events.add("finished");
            }

            public void onNavigationCanceled() {
                events.add("canceled");
            }
        });
    }

    /**
     * Waits through ServerRule.until, then asserts, so that a timeout fails with a message listing
     * the events seen so far.
     */
    private void await(final String event) {
        ServerRule.until(new Callable<Boolean>() {
            public Boolean call() {
                return events.contains(event);
            }
        });
        assertTrue(events + " lacks " + event, events.contains(event));
    }

    /**
     * Feeds a position on F1 of the test building as the current location.
     */
    private void fix(float x, float y) {
        RMLocation location = new RMLocation();
        location.setBuildID(BUILD);
        location.setFloor("F1");
        location.setX(x);
        location.setY(y);
        map.setMyCurrentLocation(location);
    }

    /**
     * Counts the overlay lines drawn with the given style; the tests compare these counts rather
     * than geometry.
     */
    private int lines(int style) {
        int n = 0;
        for (RTMapPolyLine line : map.mapEngine.getOverlayLines()) {
            n += line.style == style ? 1 : 0;
        }
        return n;
    }

    @Test
    public void aGuideRouteAcrossFloorsGetsItsNodesAndTheShownFloorsLine() {
        // Blue Frog is on F1 and Ashley is on F2, so the plan crosses floors.
        route.planGuide(BLUE_FROG, ASHLEY, false);
        await("guide planned");
        StringBuilder steps = new StringBuilder();
        for (RouteNode node : nodes) {
            steps.append(node.getFloor()).append(':').append(node.getAction()).append(' ');
        }
        // Each node is written as floor:action, so the expected string pins both the floor order
        // and the action codes, with two nodes on each floor.
        assertEquals("F1:2 F1:6 F2:2 F2:8 ", steps.toString());
        assertEquals(284.0f, distance, 1f);
        // Only one style-1 line is drawn, and each of its points lies at y 250 or more unless it
        // shares Blue Frog's x.
        assertEquals(1, lines(1));
        for (com.solrotro.core.define.RTMapPointF p : map.mapEngine.getOverlayLines().get(0).points) {
            assertTrue(p.y >= 250 || p.x == BLUE_FROG.getX());
        }

        // A route that touches F1 at one lift node and comes back to F1 later: the later part is drawn.
        java.util.ArrayList<NavigatePoint> points = new java.util.ArrayList<>();
        // Points step 50 along x from 100 at y 250, so the F1 stretches are x 100 on its own and x
        // 250 to 300.
        String[] floors = {"F1", "F2", "F2", "F1", "F1"};
        for (int i = 0; i < floors.length; i++) {
            NavigatePoint np = new NavigatePoint();
            np.setBuildId(BUILD);
            np.setFloor(floors[i]);
            np.setX(100 + 50 * i);
            np.setY(250);
            points.add(np);
        }
        route.setNavigatePoints(points);
        route.onFloorChanged();
        // The count stays at one, so the lone F1 point at the start gets no line of its own.
        assertEquals(1, lines(1));

        route.clearLayer();
        // Clearing a finished guide leaves neither route data nor drawn lines.
        assertFalse(route.hasData());
        assertTrue(map.mapEngine.getOverlayLines().isEmpty());
    }

    @Test
    public void navigationFollowsTheFixesReplansWhenOffTheRouteAndArrives() {
        fix(BLUE_FROG.getX(), BLUE_FROG.getY());
        route.planNavigation(STARBUCKS, false);
        await("started");
        // Index 0 holds "loaded" from setup, so the first navigation event must be "begin".
        assertEquals("begin", events.get(1));
        assertEquals(272.7f, distance, 1f);
        assertTrue(route.isNavigating());

        // A fix along the route updates the route book, naming action code 2 as the next step at a
        // rounded distance of 185.
        fix(300, 250);
        assertTrue(events.toString(), events.contains("book 2 185"));
        fix(485, 255);
        // Six fixes away from the route at (400, 270): a style-2 line appears after the first, and
        // the repeated fixes lead to obliqued and then a replan.
        for (int i = 0; i < 6; i++) {
            fix(400, 270);
            if (i == 0) {
                assertEquals(1, lines(2));
            }
        }
        await("obliqued");
        await("replanned");

        // A fix close to Starbucks at (485.05, 286.96) ends the trip: arrived comes before
        // finished, navigation stops and the lines are removed.
        fix(485, 282);
        await("finished");
        assertTrue(events.indexOf("arrived") < events.indexOf("finished"));
        assertFalse(route.isNavigating());
        assertTrue(map.mapEngine.getOverlayLines().isEmpty());
    }

    @Test
    public void stoppingANavigationKeepsNothingDrawnAndClearingWaitsForTheStop() {
        fix(BLUE_FROG.getX(), BLUE_FROG.getY());
        // A navigation cancelled before its route comes is not started by it.
        route.planNavigation(STARBUCKS);
        // Cancelling straight after planning means the route's later reply must not start
        // navigation.
        route.cancelNavigation();
        final long end = System.currentTimeMillis() + 1000;
        // ServerRule.until serves here as a plain one-second wait, giving the planning reply time
        // to arrive.
        ServerRule.until(new Callable<Boolean>() {
            public Boolean call() {
                return System.currentTimeMillis() > end;
            }
        });
        assertFalse(events.contains("started"));
        assertFalse(route.hasData());

        route.planNavigation(STARBUCKS);
        await("started");
        // Clearing during navigation leaves the route data in place.
        route.clearLayer();
        assertTrue(route.hasData());

        route.stopNavigation();
        // finished is checked without waiting, so stopNavigation must report it before returning,
        // and it removes every overlay line.
        assertTrue(events.contains("finished"));
        assertTrue(map.mapEngine.getOverlayLines().isEmpty());
        route.clearLayer();
        // Once navigation has stopped, clearing empties the layer.
        assertTrue(route.isEmpty());
    }

    @Test
    public void markerLayersPutTheirIconsOnTheMap() {
        // Two layers on one map feed the engine's single marker collection, so their three markers
        // are counted together.
        MarkerLayer start = new MarkerLayer(map);
        MarkerLayer results = new MarkerLayer(map);
        Marker a = new Marker(BLUE_FROG, null);
        start.addMarker(a);
        results.addMarker(new Marker(STARBUCKS, null));
        results.addMarker(new Marker(ASHLEY, null));
        assertEquals(3, map.mapEngine.getMarkers().size());

        // Removing a marker and clearing a layer also take the icons off the engine, which ends up
        // empty.
        start.removeMarker(a);
        assertTrue(start.isEmpty());
        results.clearLayer();
        assertTrue(results.isEmpty());
        assertTrue(map.mapEngine.getMarkers().isEmpty());
    }

    @Test
    public void planningFailsWithoutAPathALocationOrTheServer() {
        // A destination on F9 has no path, and the error text comes through as the callback's
        // message.
        route.planGuide(BLUE_FROG, new POI("nowhere", BUILD, 1, "F9", 10, 10), false);
        await("guide error no path");

        // No fix has been given yet in this test, so navigation fails for lack of a location.
        route.planNavigation(STARBUCKS);
        await("failed Unkown the location");
        assertFalse(route.isNavigating());

        fix(BLUE_FROG.getX(), BLUE_FROG.getY());
        // With a fix set, taking the server down leaves only the network failure.
        rule.goDown();
        route.planNavigation(STARBUCKS);
        await("failed network error");
        assertFalse(route.isNavigating());
    }
}
