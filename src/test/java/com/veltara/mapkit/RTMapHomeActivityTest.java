/*
 * Drives the map home screen end to end under Robolectric. It covers opening by building and floor
 * alias, the floor wheel and compass, tapping POIs to plan, swap and cancel routes, the locate-me
 * button, search results, AR and tour launches, and the Bluetooth prompt. Before each test,
 * permissions are granted and Bluetooth is turned on. Every controller started is kept in opened
 * so the After method can tear it down and clear the fixes property. The open helper sets the
 * position fixes, starts the activity and waits for the expected floor. Other helpers read views,
 * tap POIs at their screen position, check centring and answer screens started for a result.
 */
package com.veltara.mapkit;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.jalbemex.common.model.POI;
import com.jalbemex.frm.nmap.MapView;
import com.jalbemex.frm.nmap.entry.Marker;
import com.jalbemex.location.LocationApp;
import com.jalbemex.server.ServerRule;
import com.solrotro.libnar.ArHomeActivity;
import com.veltara.mapkit.model.PoiArray;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static com.veltara.mapkit.Screens.BUILD;
import static com.veltara.mapkit.Screens.second;
import static com.veltara.mapkit.Screens.settle;
import static com.veltara.mapkit.Screens.tip;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RTMapHomeActivityTest {

    /**
     * Fixed POIs the tests tap at and compare against, each given by name, building, number, floor
     * and map coordinates.
     */
    private static final POI BLUE_FROG = new POI("Blue Frog", BUILD, 94, "F1", 256.5565f, 257.226f);
    private static final POI STARBUCKS = new POI("STARBUCKS", BUILD, 42, "F1", 485.0545f, 286.96f);
    private static final POI ASHLEY = new POI("Ashley", BUILD, 109, "F2", 451.7295f, 224.43f);
    /**
     * A position fix given as building, floor, x and y, placing the user at (300, 250) on F1.
     */
    private static final String HERE = BUILD + ",F1,300,250";

    @Rule
    public ServerRule rule = new ServerRule();

    /**
     * Keeps every controller started, so close can take each activity down even when a test opens
     * several.
     */
    private final List<ActivityController<RTMapHomeActivity>> opened = new ArrayList<>();
    private RTMapHomeActivity activity;
    private MapView map;

    @Before
    public void deviceReady() {
        // Granting these permissions up front keeps the screen from asking for them during a test.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION);
        // Bluetooth starts on, so the Bluetooth dialog appears only in the test that turns it off.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    }

    @After
    public void close() {
        for (ActivityController<RTMapHomeActivity> controller : opened) {
            // Pause, stop and destroy run in that order, following the lifecycle after setup.
            controller.pause().stop().destroy();
        }
        // Clearing the fixes property keeps one test's positions from playing into the next.
        System.clearProperty(LocationApp.FIXES_PROPERTY);
    }

    /**
     * Opens the map as React Native's module does, with the positioning engine playing these
     * fixes, and waits for the floor asked for.
     */
    private void open(String floor, String shopName, final String loads, String... fixes) throws Exception {
        // The fixes are set before the activity starts, so they are in place from its first
        // moment.
        Screens.fixes(fixes);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RTMapHomeActivity.class)
                .putExtra("buildingId", BUILD).putExtra("isShowAlias", true);
        // Extras are left out when null, letting a test open the screen with no floor or shop.
        if (floor != null) {
            intent.putExtra("floor", floor);
        }
        if (shopName != null) {
            intent.putExtra("shopName", shopName);
        }
        opened.add(Robolectric.buildActivity(RTMapHomeActivity.class, intent).setup());
        activity = opened.get(opened.size() - 1).get();
        map = (MapView) activity.findViewById(R.id.mv_map);
        ServerRule.until(new Callable<Boolean>() {
            public Boolean call() {
                // loads is the floor code the map should end on, which can differ from the alias
                // given as floor: "2F" loads F2; a non-empty title shows the building data arrived
                // too.
                return map.isLoadOver() && loads.equals(map.getCurrentFloor()) && text(R.id.tv_title).length() > 0;
            }
        });
        settle();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private int visibility(int id) {
        return activity.findViewById(id).getVisibility();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        // Idling the main looper runs whatever the click posted before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void tap(POI poi) {
        // Map coordinates go through toScreen, and a down and an up at the same point make a tap
        // on that POI.
        float[] at = map.toScreen(poi.getX(), poi.getY());
        map.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, at[0], at[1], 0));
        map.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, at[0], at[1], 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private boolean centredOn(float x, float y) {
        float[] at = map.toScreen(x, y);
        // True when the map point lies within one pixel of the view's centre on both axes.
        return Math.abs(at[0] - map.getWidth() / 2f) < 1 && Math.abs(at[1] - map.getHeight() / 2f) < 1;
    }

    private List<String> markers() {
        List<String> names = new ArrayList<>();
        // Returns marker names in the engine's order, for comparison with expected lists.
        for (Marker marker : map.mapEngine.getMarkers()) {
            names.add(marker.getPoi().getName());
        }
        return names;
    }

    private void awaitRoute(final boolean drawn) {
        ServerRule.until(new Callable<Boolean>() {
            public Boolean call() {
                // Waits for the route layer to gain or lose its data, then settles.
                return map.getRouterLayer().hasData() == drawn;
            }
        });
        settle();
    }

    private ShadowActivity.IntentForResult answer(Class<?> screen, Intent result) {
        // Takes the next intent started for a result, checks which screen it targets and feeds
        // back RESULT_OK with the given extras; the request is returned so callers can read what
        // was sent.
        ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(screen.getName(), asked.intent.getComponent().getClassName());
        shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK, result);
        shadowOf(Looper.getMainLooper()).idle();
        return asked;
    }

    @Test
    public void itOpensTheFloorAskedForByItsAliasWithTheShopMarkedElseTheFirstFloor() throws Exception {
        // Asking for alias 2F with a shop loads F2, marks only that shop and centres on it.
        open("2F", "Ashley", "F2");
        assertEquals("示例购物中心", text(R.id.tv_title));
        assertEquals("2F", text(R.id.tv_floor));
        assertEquals(Arrays.asList("Ashley"), markers());
        assertTrue(centredOn(ASHLEY.getX(), ASHLEY.getY()));

        // With no floor given, B1 opens, the first in the wheel's list.
        open(null, null, "B1");
        assertEquals("B1", text(R.id.tv_floor));
    }

    @Test
    public void withoutABuildingItTellsAndCloses() {
        // An empty building id makes the screen finish straight away with a message.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RTMapHomeActivity.class).putExtra("buildingId", "");
        opened.add(Robolectric.buildActivity(RTMapHomeActivity.class, intent).setup());
        assertTrue(opened.get(0).get().isFinishing());
        assertEquals("建筑物ID为空", tip());
    }

    @Test
    public void theWheelChangesTheFloorAndTheCompassResetsTheMap() throws Exception {
        open("F1", null, "F1");
        click(R.id.tv_floor_sel);
        NumberPicker wheel = (NumberPicker) activity.findViewById(R.id.np_wheel);
        // The wheel lists the aliases and starts on the current floor, 1F at index 1; index 2
        // picks 2F.
        assertEquals(Arrays.asList("B1", "1F", "2F"), Arrays.asList(wheel.getDisplayedValues()));
        assertEquals(1, wheel.getValue());
        wheel.setValue(2);
        click(R.id.tv_wheel_ok);
        ServerRule.until(new Callable<Boolean>() {
            public Boolean call() {
                return "F2".equals(map.getCurrentFloor()) && map.isLoadOver();
            }
        });
        assertEquals("2F", text(R.id.tv_floor));

        map.moveToCenter(ASHLEY.getX(), ASHLEY.getY());
        // After the map is moved away, the compass recentres it on the middle of the building, at
        // half its length and half its width.
        click(R.id.cv_compass);
        assertTrue(centredOn(map.getBuildLength() / 2, map.getBuildWidth() / 2));
    }

    @Test
    public void tappedPoisBecomeStartAndEndTheRouteIsPlannedSwappedAndCancelled() throws Exception {
        open("F1", null, "F1");
        // Tapping a POI opens its panel and go makes it the start; tapping another POI and
        // pressing on makes that the end and plans a route drawn as one overlay line, with the AR
        // button shown.
        tap(BLUE_FROG);
        assertEquals(View.VISIBLE, visibility(R.id.sv_navi));
        assertEquals("Blue Frog", text(R.id.tv_poi_name));
        click(R.id.ll_navi_go);
        assertEquals("Blue Frog", text(R.id.tv_nav_start));
        tap(STARBUCKS);
        click(R.id.ll_navi_on);
        assertEquals("STARBUCKS", text(R.id.tv_nav_end));
        awaitRoute(true);
        assertEquals(1, map.mapEngine.getOverlayLines().size());
        assertEquals(View.VISIBLE, visibility(R.id.tv_navi_ar));

        // Swapping exchanges start and end and replans, so the first route point becomes
        // STARBUCKS.
        click(R.id.iv_switch);
        assertEquals("STARBUCKS", text(R.id.tv_nav_start));
        assertEquals("Blue Frog", text(R.id.tv_nav_end));
        settle();
        assertEquals(STARBUCKS.getX(), map.getRouterLayer().getNavigatePoints().get(0).getX(), 0.01f);

        // Cancel removes the route and its line, resets the start prompt and hides the start-end
        // bar.
        click(R.id.tv_navi_cancel);
        assertFalse(map.getRouterLayer().hasData());
        assertTrue(map.mapEngine.getOverlayLines().isEmpty());
        assertEquals("请选择起点位置", text(R.id.tv_nav_start));
        assertEquals(View.GONE, visibility(R.id.ll_start_end));

        tap(BLUE_FROG);
        assertEquals(View.VISIBLE, visibility(R.id.sv_navi));
        View panel = activity.findViewById(R.id.sv_navi);
        // A down and up two pixels below the panel's top edge is expected to hide the panel.
        panel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, panel.getWidth() / 2f, 2, 0));
        panel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, panel.getWidth() / 2f, 2, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, visibility(R.id.sv_navi));
    }

    @Test
    public void myLocationIsTheStartUntilAnotherIsChosenAndLocateMeNeedsAFixAndNoRoute() throws Exception {
        // Two fixes are played: first one with an extra fifth field, then HERE.
        open("F1", null, "F1", BUILD + ",F1,300,250,1", HERE);
        second();
        // At this point the screen has no usable position, so locate-me only shows a message.
        click(R.id.iv_loc);
        assertEquals("没有定位到位置", tip());

        second();
        // A second later the start defaults to my location.
        assertEquals("我的位置", text(R.id.tv_nav_start));
        map.moveToCenter(0, 0);
        click(R.id.iv_loc);
        assertTrue(centredOn(300, 250));
        // Locating from another floor first loads F1 again, then centres on (300, 250).
        map.loadMap(BUILD, "F2");
        ServerRule.until(new Callable<Boolean>() {
            public Boolean call() {
                return map.isLoadOver();
            }
        });
        map.moveToCenter(0, 0);
        click(R.id.iv_loc);
        ServerRule.until(new Callable<Boolean>() {
            public Boolean call() {
                return map.isLoadOver() && "F1".equals(map.getCurrentFloor());
            }
        });
        assertTrue(centredOn(300, 250));

        click(R.id.tv_nav_start);
        // A POI returned by the picker under "selectpoi" becomes the start.
        answer(SelectPoiActivity.class, new Intent().putExtra("selectpoi", BLUE_FROG));
        second();
        assertEquals("Blue Frog", text(R.id.tv_nav_start));

        click(R.id.tv_nav_start);
        // A "mypoi" answer puts my location back as the start.
        answer(SelectPoiActivity.class, new Intent().putExtra("mypoi", 302));
        assertEquals("我的位置", text(R.id.tv_nav_start));
        click(R.id.tv_nav_start);
        // A "show_map" answer sends the user back to the map, where the next tap picks the start.
        answer(SelectPoiActivity.class, new Intent().putExtra("action", "show_map"));
        tap(BLUE_FROG);
        second();
        assertEquals("Blue Frog", text(R.id.tv_nav_start));

        click(R.id.tv_nav_end);
        // The same flow on the end field picks the end and plans the route.
        answer(SelectPoiActivity.class, new Intent().putExtra("action", "show_map"));
        tap(STARBUCKS);
        assertEquals("STARBUCKS", text(R.id.tv_nav_end));
        awaitRoute(true);
        // While a route is shown, locate-me refuses with a message.
        click(R.id.iv_loc);
        assertEquals("请结束导航", tip());
    }

    @Test
    public void theSearchScreenIsAskedAndEachOfItsResultsLandsOnTheMap() throws Exception {
        open("F1", null, "F1", HERE);
        second();
        click(R.id.tv_search);
        // The search screen is asked with the building, the current floor and the three floor
        // aliases; a single "poi" answer gets one marker and is centred.
        Intent asked = answer(ASearchActivity.class, new Intent().putExtra("poi", STARBUCKS)).intent;
        assertEquals(BUILD, asked.getStringExtra("buildId"));
        assertEquals("F1", asked.getStringExtra("floor"));
        assertEquals(3, ((List<?>) asked.getSerializableExtra("floorAlias")).size());
        assertEquals(Arrays.asList("STARBUCKS"), markers());
        assertTrue(centredOn(STARBUCKS.getX(), STARBUCKS.getY()));

        POI noCategory = new POI("服务台", BUILD, 13, "F1", 200, 270);
        // Only Blue Frog and STARBUCKS get a category id, and only those two are expected as
        // markers, with the map centred on the first.
        List<POI> found = new ArrayList<>(Arrays.asList(BLUE_FROG, noCategory, STARBUCKS));
        BLUE_FROG.setCategroyId("100");
        STARBUCKS.setCategroyId("101");
        click(R.id.tv_search);
        answer(ASearchActivity.class, new Intent().putExtra("pois", new PoiArray(found)));
        assertEquals(Arrays.asList("Blue Frog", "STARBUCKS"), markers());
        assertTrue(centredOn(BLUE_FROG.getX(), BLUE_FROG.getY()));

        click(R.id.tv_search);
        // An "endpoi" answer on F2 becomes the end, and the route's last point lands on its x.
        answer(ASearchActivity.class, new Intent().putExtra("endpoi", ASHLEY));
        assertEquals("Ashley", text(R.id.tv_nav_end));
        awaitRoute(true);
        assertEquals(ASHLEY.getX(), map.getRouterLayer().getNavigatePoints()
                .get(map.getRouterLayer().getNavigatePoints().size() - 1).getX(), 0.01f);
    }

    @Test
    public void theArButtonsOpenTheArScreenWithWhatItReads() throws Exception {
        open("F1", null, "F1", HERE);
        second();
        // The AR button starts the AR screen with the building, the floor and a festival value of
        // 2.
        click(R.id.iv_ar);
        Intent ar = shadowOf(activity).getNextStartedActivity();
        assertEquals(ArHomeActivity.class.getName(), ar.getComponent().getClassName());
        assertEquals(BUILD, ar.getStringExtra("buildId"));
        assertEquals("F1", ar.getStringExtra("floor"));
        assertEquals(2, ar.getIntExtra("festival", -1));

        click(R.id.iv_tour);
        ar = shadowOf(activity).getNextStartedActivity();
        // The tour button passes four tour POIs.
        assertEquals(4, ar.getParcelableArrayListExtra("tourPois").size());

        tap(STARBUCKS);
        click(R.id.ll_navi_on);
        awaitRoute(true);
        // From a planned route, AR navigation is started for a result with the end POI.
        click(R.id.tv_navi_ar);
        ShadowActivity.IntentForResult navigation = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(STARBUCKS, navigation.intent.getSerializableExtra("end"));

        POI start = new POI(BUILD, "F2", "我的位置", 300, 250);
        // The AR screen's answer can move the route: a start on F2 at y 250 and Ashley as the end
        // make the map switch to F2 and replan.
        shadowOf(activity).receiveResult(navigation.intent, Activity.RESULT_OK, new Intent().putExtra("buildId", BUILD)
                .putExtra("floor", "F2").putExtra("start", start).putExtra("end", ASHLEY));
        shadowOf(Looper.getMainLooper()).idle();
        awaitRoute(true);
        ServerRule.until(new Callable<Boolean>() {
            public Boolean call() {
                return map.getRouterLayer().getNavigatePoints().get(0).getY() == 250f && map.isLoadOver();
            }
        });
        assertEquals("F2", map.getCurrentFloor());
        assertEquals("Ashley", text(R.id.tv_nav_end));

        // A building without tours shows no tour button, nor its word.
        Intent culture = new Intent(RuntimeEnvironment.getApplication(), RTMapHomeActivity.class)
                .putExtra("buildingId", "861400010010300025").putExtra("floor", "F1");
        opened.add(Robolectric.buildActivity(RTMapHomeActivity.class, culture).setup());
        activity = opened.get(opened.size() - 1).get();
        // The tour label is the second child of the button's parent; for this building it stays in
        // the layout but is not shown, while AR is.
        android.view.ViewGroup tourButton = (android.view.ViewGroup) activity.findViewById(R.id.iv_tour).getParent();
        assertEquals("观光", ((TextView) tourButton.getChildAt(1)).getText().toString());
        assertFalse(tourButton.getChildAt(1).isShown());
        assertTrue(activity.findViewById(R.id.iv_ar).isShown());
    }

    @Test
    public void theArButtonOpensTheArScreenWhenTheToursComeOnlyLater() throws Exception {
        // The server is down while the screen opens, so no tours arrive then.
        rule.goDown();
        Screens.fixes(HERE);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RTMapHomeActivity.class)
                .putExtra("buildingId", BUILD).putExtra("floor", "F1");
        opened.add(Robolectric.buildActivity(RTMapHomeActivity.class, intent).setup());
        activity = opened.get(0).get();
        settle();
        // Once the server is back, a click on AR has to fetch its data before starting the AR
        // screen, so the test waits for that start.
        rule.restart();
        second();
        click(R.id.iv_ar);
        ServerRule.until(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(activity).peekNextStartedActivity() != null;
            }
        });
        Intent ar = shadowOf(activity).getNextStartedActivity();
        assertEquals(ArHomeActivity.class.getName(), ar.getComponent().getClassName());
        assertEquals(2, ar.getIntExtra("festival", -1));

        // That fetch kept no tour: the tour button asks for it.
        click(R.id.iv_tour);
        ServerRule.until(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(activity).peekNextStartedActivity() != null;
            }
        });
        // The tour fetch yields four tour POIs, and the loading view is hidden afterwards.
        assertEquals(4, shadowOf(activity).getNextStartedActivity().getParcelableArrayListExtra("tourPois").size());
        assertEquals(View.GONE, visibility(R.id.rl_loading));
    }

    @Test
    public void withBluetoothOffTheDialogLeadsToItsSettingsAndBackCloses() throws Exception {
        // Turning Bluetooth off before opening makes the screen show its dialog.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        open("F1", null, "F1");
        android.support.v7.app.AlertDialog dialog = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        // The positive button leads to the system Bluetooth settings.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

        // Going back finishes the screen.
        click(R.id.iv_goback);
        assertTrue(activity.isFinishing());
    }
}
