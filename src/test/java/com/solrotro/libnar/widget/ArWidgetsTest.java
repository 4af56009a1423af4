/*
 * Checks the AR widgets of the library under Robolectric with native graphics, so views really
 * measure, lay out and render into bitmaps whose pixels can be read. Each test builds views on the
 * activity created for its test instance and gives them a fixed size through the size helper. It
 * then drives them with setters, touch events and main-looper idling, and asserts on children,
 * positions, texts and pixel colours. The first test follows the AR label layer from browsing
 * through navigation and arrival. The second covers the slider, both fan pads, the rotating image,
 * the map cover and the route view drawn over a loaded map.
 */
package com.solrotro.libnar.widget;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalbemex.common.model.POI;
import com.jalbemex.common.model.RMLocation;
import com.jalbemex.core.model.Location;
import com.jalbemex.core.model.NavigatePoint;
import com.jalbemex.frm.nmap.MapView;
import com.jalbemex.frm.nmap.entry.RouteNode;
import com.jalbemex.server.ServerRule;
import com.solrotro.libnar.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import static com.veltara.mapkit.Screens.BUILD;
import static com.veltara.mapkit.Screens.children;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * NATIVE graphics mode makes Canvas drawing write real pixels, and the getPixel checks in the
 * second test depend on that.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ArWidgetsTest {

    @Rule
    public ServerRule rule = new ServerRule();

    /**
     * JUnit creates a new instance for each test method, so every test gets its own freshly set-up
     * activity to build views with.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * Exact measure specs force the view to the given size whatever its layout params say, and
     * laying it out at the origin makes getWidth and getHeight match, even though the view is
     * never attached to a window.
     */
    private static void size(View view, int width, int height) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
    }

    /**
     * Relies on size having been called first: an unlaid view has zero width and height, and
     * Bitmap.createBitmap rejects zero dimensions.
     */
    private static Bitmap draw(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Every node is on floor F1 of the shared test building with the same nearby POI name, so
     * tests vary only the position and the action code.
     */
    private static RouteNode node(float x, float y, int action) {
        NavigatePoint p = new NavigatePoint();
        p.setBuildId(BUILD);
        p.setFloor("F1");
        p.setX(x);
        p.setY(y);
        p.setAction(action);
        p.setAroundPoiName("ATM");
        return new RouteNode(p, 0, 0);
    }

    /**
     * Whether the fan pad still asks for layout passes.
     */
    private static boolean asksForLayout(ViewGroup pad) throws Exception {
        // getDeclaredField looks only at fields declared by the pad's exact class, not inherited
        // ones, and hasMessages(1) reports whether a message whose what is 1 is still queued on
        // that handler.
        java.lang.reflect.Field handler = pad.getClass().getDeclaredField("mHandler");
        handler.setAccessible(true);
        return ((Handler) handler.get(pad)).hasMessages(1);
    }

    @Test
    public void theArLayerPlacesLabelsByBearingAndDistanceWithinItsBandAndShowsOnlyTheNextNodeWhileNavigating() {
        // Navigation entered before any location draws nothing yet.
        RtmArLayout early = new RtmArLayout(activity);
        size(early, 600, 900);
        early.setRouteNode(node(104, 160, 2));
        early.enterNavi();
        // Ten milliseconds of looper time lets any posted redraw run before the child count is
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        assertEquals(0, early.getChildCount());

        RtmArLayout layer = new RtmArLayout(activity);
        size(layer, 600, 900);
        layer.setBuildId(BUILD);
        layer.setFloor("F1");
        RMLocation here = new RMLocation();
        here.x = 100;
        here.y = 200;
        // Straight-line distances from this fix at (100, 200) are about 20 for ahead, 20.6 for
        // right, 18 for behind, 45 for far and 15 for straight behind.
        layer.updateLocation(here);
        POI ahead = new POI("ahead", BUILD, 1, "F1", 99, 180);
        POI right = new POI("right", BUILD, 2, "F1", 105, 180);
        POI behind = new POI("behind", BUILD, 3, "F1", 90, 215);
        POI far = new POI("far", BUILD, 4, "F1", 101, 155);
        POI straightBehind = new POI("straight behind", BUILD, 5, "F1", 100, 215);
        List<POI> around = Arrays.asList(ahead, right, behind, far, straightBehind);

        layer.setAroundPois(around);
        List<RtmArItemView> labels = children(layer, RtmArItemView.class);
        // Only ahead and right, the two POIs at y 180 roughly 20 units from the fix, get labels;
        // the two behind and the one 45 away do not.
        assertEquals(2, labels.size());
        // The layer's child order is not assumed, so each label is picked by the POI it carries.
        RtmArItemView a = labels.get(0).getPoi() == ahead ? labels.get(0) : labels.get(1);
        RtmArItemView r = labels.get(0).getPoi() == right ? labels.get(0) : labels.get(1);
        // On the 600-wide layer, ahead (x 99, just left of the fix) must sit left of 300 and right
        // (x 105) right of 400.
        assertTrue(a.getPosition().x < 300 && r.getPosition().x > 400);
        // The expected top is 900 − 30 × 20 − 30 = 270 for a label about 20 units away on a
        // 900-high layer.
        assertEquals(900 - 30 * 20 - 30, a.getPosition().y);
        assertEquals("距离20米", ((TextView) a.findViewById(R.id.dis)).getText().toString());
        // Setting the same list again must leave the text of the label already found unchanged.
        layer.setAroundPois(around);
        assertEquals("距离20米", ((TextView) a.findViewById(R.id.dis)).getText().toString());
        // A floor change with a label's pad open closes the pad, and labels come again.
        a.performClick();
        layer.setFloor("F1");
        layer.setAroundPois(around);
        assertEquals(2, children(layer, RtmArItemView.class).size());

        // With the end radius at 60 the near labels drop out and only far, 45 units away, remains.
        layer.setEndRadius(60);
        layer.setAroundPois(around);
        labels = children(layer, RtmArItemView.class);
        assertEquals(1, labels.size());
        assertEquals(far, labels.get(0).getPoi());

        RouteNode next = node(104, 160, 2);
        // A distance of 40.2 is expected to show as 40.
        next.setDistance(40.2f);
        layer.setRouteNode(next);
        layer.enterNavi();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        assertEquals(1, layer.getChildCount());
        RtmStationView station = (RtmStationView) layer.getChildAt(0);
        assertEquals("40米", ((TextView) station.findViewById(R.id.dis)).getText().toString());
        // Labels that come while navigating go at the next redraw, and the station stays.
        layer.setAroundPois(around);
        // The sensor update triggers the redraw, and 20 ms of idling lets it finish before the
        // children are compared.
        layer.updateSeneorDegree(2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        assertEquals(Arrays.asList(station), children(layer, RtmStationView.class));

        // Starts at −1 so a callback that never fires cannot pass as a bearing of 0.
        final AtomicInteger bearing = new AtomicInteger(-1);
        layer.setOnTermAngleChangedCallBack(new RtmArLayout.OnTermAngleChangedCallBack() {
            public void onTermAngleChanged(float angle) {
                bearing.set(Math.round(angle));
            }
        });
        // This node lies about 10 units ahead of the fix with action code 8, and the layer is
        // expected to swap the station for the arrived view and report a rounded bearing of 0.
        layer.setRouteNode(node(100.5f, 190, 8));
        layer.updateSeneorDegree(1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        assertEquals(1, layer.getChildCount());
        assertTrue(layer.getChildAt(0) instanceof RtmArrivedView);
        assertEquals(0, bearing.get());

        layer.setAroundPois(around);
        // Leaving navigation clears every child, including the labels set just before it.
        layer.exitNavi();
        assertEquals(0, layer.getChildCount());
        // Labels come back afterwards, still filtered by the end radius of 60, so only far shows.
        layer.setAroundPois(around);
        assertEquals(1, children(layer, RtmArItemView.class).size());
    }

    @Test
    public void theSliderTheFanTheRotatingImageAndTheUnusedViewsDoTheirPart() throws Exception {
        RtmHTouchBar bar = new RtmHTouchBar(activity);
        size(bar, 400, 100);
        // The bar is 400 pixels wide with a maximum of 120.
        bar.setMax(120);
        final List<Integer> released = new ArrayList<>();
        bar.setOnPorgessChangedListener(new RtmHTouchBar.OnPorgessChangedListener() {
            public void onProgressChanged(int progress) {
                released.add(progress);
            }
        });
        bar.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 50, 0));
        bar.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 399, 50, 0));
        // Moving alone reports nothing, because the listener fires only on ACTION_UP.
        assertTrue(released.isEmpty());
        bar.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 399, 50, 0));
        // Releasing at x 399 of 400 reports the maximum, 120, exactly once.
        assertEquals(Arrays.asList(120), released);

        RtmFansPad fan = new RtmFansPad(activity, 50);
        fan.addView(new View(activity));
        fan.addView(new View(activity));
        size(fan, 600, 900);
        // The anchor sits near the left edge; idling lets the pad handle the new position, and the
        // second size call lays the children out with it.
        fan.setPosition(new Rect(10, 400, 110, 440));
        shadowOf(Looper.getMainLooper()).idle();
        size(fan, 600, 900);
        // With the anchor on the left, both children must start right of x 66.
        assertTrue(fan.getChildAt(0).getLeft() > 66 && fan.getChildAt(1).getLeft() > 66);
        // With the anchor near the right edge, both children must end left of x 524.
        fan.setPosition(new Rect(480, 400, 580, 440));
        shadowOf(Looper.getMainLooper()).idle();
        size(fan, 600, 900);
        assertTrue(fan.getChildAt(0).getRight() < 524 && fan.getChildAt(1).getRight() < 524);
        // Either pad lays out a single action, and once off the window asks for no more passes.
        for (ViewGroup pad : Arrays.<ViewGroup>asList(new RtmFansPad(activity, 50), new RtmFansPad1(activity, 42))) {
            pad.addView(new View(activity));
            // Setting the pad as content view attaches it to a window, so removing it below really
            // detaches it.
            activity.setContentView(pad);
            // Called by reflection because the loop only knows the pads as ViewGroup, while each
            // class declares its own setPosition(Rect).
            pad.getClass().getMethod("setPosition", Rect.class).invoke(pad, new Rect(480, 400, 580, 440));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            // 300 ms of idling lets the pad's handler-driven layout passes give the single child a
            // width.
            assertTrue(pad.getChildAt(0).getWidth() > 0);
            ((ViewGroup) pad.getParent()).removeView(pad);
            // Once detached, no message 1 may stay queued, so the handler no longer drives layout.
            assertFalse(asksForLayout(pad));
        }

        RtmRotateView arrow = new RtmRotateView(activity);
        size(arrow, 100, 40);
        // With no drawable the view draws nothing, so the pixel stays transparent.
        assertEquals(Color.TRANSPARENT, draw(arrow).getPixel(5, 20));
        arrow.setImageDrawable(new ColorDrawable(Color.RED));
        assertEquals(Color.RED, draw(arrow).getPixel(5, 20));
        // A 90-degree turn clears the left edge at x 5 while the centre at x 50 stays red, showing
        // that the red fill is turned rather than redrawn in place.
        arrow.updateDirection(90);
        Bitmap turned = draw(arrow);
        assertEquals(Color.TRANSPARENT, turned.getPixel(5, 20));
        assertEquals(Color.RED, turned.getPixel(50, 20));

        RtmMapCover cover = new RtmMapCover(activity);
        size(cover, 100, 100);
        // The cover is expected to draw blue at its centre, some colour at (50, 20) above it and
        // nothing at all at (50, 80) below it.
        Bitmap cone = draw(cover);
        assertEquals(Color.BLUE, cone.getPixel(50, 50));
        assertNotEquals(0, Color.alpha(cone.getPixel(50, 20)));
        assertEquals(0, Color.alpha(cone.getPixel(50, 80)));

        final MapView map = new MapView(activity, null);
        map.loadMap(BUILD, "F1");
        // The route view below draws over the loaded map, so the test waits for isLoadOver first.
        ServerRule.until(new Callable<Boolean>() {
            public Boolean call() {
                return map.isLoadOver();
            }
        });
        // The route view draws the segment from (300, 250) to (300, 200) on F1 around the given
        // centre with an angle of 10, and its pixel at (153, 482) must be red.
        CMView route = new CMView(activity);
        size(route, 300, 500);
        route.setMapView(map);
        route.setCenter(new Location(300, 250));
        route.updateAngle(10);
        NavigatePoint from = new NavigatePoint();
        from.setFloor("F1");
        from.x = 300;
        from.y = 250;
        NavigatePoint to = new NavigatePoint();
        to.setFloor("F1");
        to.x = 300;
        to.y = 200;
        route.setPoints(Arrays.asList(from, to));
        assertEquals(Color.RED, draw(route).getPixel(153, 482));

        // A building as deep as the first but of another width gets its own scale.
        map.loadMap("861400010010300025", "F1");
        ServerRule.until(new Callable<Boolean>() {
            public Boolean call() {
                return map.isLoadOver();
            }
        });
        // The route view keeps its size and map, and only the centre, angle and points change for
        // the second building.
        route.setCenter(new Location(100, 100));
        route.updateAngle(20);
        // Chained assignment puts both points at x 100, giving a 50-unit segment as in the first
        // building.
        from.x = to.x = 100;
        from.y = 100;
        to.y = 50;
        route.setPoints(Arrays.asList(from, to));
        assertEquals(Color.RED, draw(route).getPixel(215, 321));
    }
}
