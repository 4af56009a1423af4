/*
 * Drives the two AR home screens on Robolectric against the server rule and scripted position
 * fixes. It checks the opening state, AR labels, navigation, tours, route cancelling, festival
 * overlays, shop marks and the Bluetooth prompt. Each test builds an intent with building, floor
 * and floor aliases. open() then writes the fixes, starts the activity and waits for its map to
 * load and its title to fill, and the test steps time with the shared second() and settle()
 * helpers before reading views. Every controller opened is listed so the after-step can pause,
 * stop and destroy it and clear the fixes property.
 */
package com.solrotro.libnar;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.provider.Settings;
import android.util.Size;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalbemex.common.model.POI;
import com.jalbemex.frm.nmap.MapView;
import com.jalbemex.location.LocationApp;
import com.jalbemex.server.ServerRule;
import com.solrotro.libnar.entity.TourPOI;
import com.solrotro.libnar.widget.CameraCompatPreview;
import com.solrotro.libnar.widget.RtmArItemView;
import com.solrotro.libnar.widget.RtmArLogoItemView;
import com.solrotro.libnar.widget.RtmStationView;
import com.solrotro.libnar.widget.festival.ChildrenDay;
import com.solrotro.libnar.widget.festival.ChristamsDay;
import com.solrotro.libnar.widget.festival.MidAutumn;
import com.solrotro.libnar.widget.festival.NationalDay;
import com.solrotro.libnar.widget.festival.NewYear;
import com.solrotro.libnar.widget.festival.ValentineDay;
import com.veltara.mapkit.Screens;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.StreamConfigurationMapBuilder;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static com.veltara.mapkit.Screens.BUILD;
import static com.veltara.mapkit.Screens.second;
import static com.veltara.mapkit.Screens.settle;
import static com.veltara.mapkit.Screens.children;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ArHomeActivityTest {

    /**
     * Second building, used by the second AR screen and the coupon and culture marks test.
     */
    private static final String CULTURE_BUILD = "861400010010300025";
    /**
     * End POI for navigation, tours and the logo check: poi number 42 on F1 of BUILD at 485.0545,
     * 286.96.
     */
    private static final POI STARBUCKS = new POI("STARBUCKS", BUILD, 42, "F1", 485.0545f, 286.96f);

    /**
     * A fresh server per test with HTTP pointed at it; tests also read its recorded statistics and
     * restart it on edited data.
     */
    @Rule
    public ServerRule rule = new ServerRule();

    /**
     * Controllers in opening order. close() tears down each one still listed;
     * compassRunsAfterClose() removes the last one before destroying it so it is not torn down
     * twice.
     */
    private final List<ActivityController<? extends Activity>> opened = new ArrayList<>();

    /**
     * Besides permissions (camera included) and Bluetooth, an accelerometer and a magnetic field
     * sensor are added, so lookups by type, as turn() does, find them.
     */
    @Before
    public void deviceReady() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD));
    }

    @After
    public void close() {
        for (ActivityController<? extends Activity> controller : opened) {
            controller.pause().stop().destroy();
        }
        System.clearProperty(LocationApp.FIXES_PROPERTY);
    }

    private static Intent extras(String building, String floor) {
        return extras(ArHomeActivity.class, building, floor);
    }

    /**
     * Building goes under buildId, plus the floor and the floor alias table from Screens; callers
     * add end, tour or festival extras on top.
     */
    private static Intent extras(Class<? extends Activity> screen, String building, String floor) {
        return new Intent(RuntimeEnvironment.getApplication(), screen)
                .putExtra("buildId", building).putExtra("floor", floor).putExtra("floorAlias", Screens.floors());
    }

    /**
     * Opens the screen with these extras and the positioning engine playing these fixes, and waits
     * for its map.
     */
    private ArHomeActivity open(Intent intent, String... fixes) throws IOException {
        return open(ArHomeActivity.class, intent, fixes);
    }

    /**
     * Fixes are written before the activity is built, so they are in place when it starts.
     * ServerRule.until gives up after 10 s without failing, so a screen that never loads shows up
     * as later assertion failures rather than here.
     */
    private <T extends Activity> T open(Class<T> screen, Intent intent, String... fixes) throws IOException {
        Screens.fixes(fixes);
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        opened.add(controller);
        final T activity = controller.get();
        ServerRule.until(new Callable<Boolean>() {
            public Boolean call() {
                MapView map = (MapView) activity.findViewById(R.id.v_map);
                return map.isLoadOver() && text(activity, R.id.v_title).length() > 0;
            }
        });
        return activity;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Turns the phone so that the compass and the AR layer redraw.
     */
    private static void turn(float east) {
        // Sends 20 pairs of readings: gravity along z and a magnetic field whose x part is the
        // given value, so each test sets the heading through that one number. Half a second of
        // looper time then lets the redraws run.
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        for (int i = 0; i < 20; i++) {
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)).setValues(new float[]{0, 0, 9.8f}).build());
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(sensors.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD)).setValues(new float[]{east, 20, -40}).build());
        }
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /**
     * Closes the last screen opened and says whether its compass task is still posted.
     */
    private boolean compassRunsAfterClose() throws Exception {
        // Taking the controller off the list keeps close() from destroying it a second time.
        ActivityController<? extends Activity> controller = opened.remove(opened.size() - 1);
        controller.pause().stop().destroy();
        // The activity's private handler and compass task are read by reflection; if either field
        // name changes, getDeclaredField throws NoSuchFieldException and the test errors.
        java.lang.reflect.Field handler = controller.get().getClass().getDeclaredField("mSensorHandler");
        java.lang.reflect.Field task = controller.get().getClass().getDeclaredField("mCompassViewUpdater");
        handler.setAccessible(true);
        task.setAccessible(true);
        // True means the compass task is still queued on the handler after the screen was
        // destroyed.
        return ((android.os.Handler) handler.get(controller.get())).hasCallbacks((Runnable) task.get(controller.get()));
    }

    private static ViewGroup ar(Activity activity) {
        return (ViewGroup) activity.findViewById(R.id.lay_ar);
    }

    @Test
    public void itOpensOnTheBuildingAndFloorWithTheMiniMapAndTheCamera() throws Exception {
        // At first only a front camera is registered. The back camera, with a 1280 by 720 output
        // size, is added later so both cases run on one screen.
        CameraManager cameras = (CameraManager) RuntimeEnvironment.getApplication().getSystemService(Context.CAMERA_SERVICE);
        CameraCharacteristics front = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(front).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_FRONT);
        shadowOf(cameras).addCamera("1", front);
        CameraCharacteristics back = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(back).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
        shadowOf(back).set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP,
                StreamConfigurationMapBuilder.newBuilder().addOutputSize(new Size(1280, 720)).build());

        // A fixed ANDROID_ID so the userid in the statistics event can be checked.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "device-7");
        com.jalbemex.core.XunluMap.getInstance().init(RuntimeEnvironment.getApplication());
        ArHomeActivity activity = open(extras(BUILD, "F1"));
        assertEquals("示例购物中心", text(activity, R.id.v_title));
        assertEquals("1F", text(activity, R.id.v_tltex));
        MapView map = (MapView) activity.findViewById(R.id.v_map);
        assertEquals("F1", map.getCurrentFloor());
        // Six POIs on F1 of the served building data.
        assertEquals(6, map.getAllPOIs().size());
        // The event may reach the server after the map has loaded, so wait until at least one is
        // recorded before reading the first.
        ServerRule.until(new Callable<Boolean>() {
            public Boolean call() {
                return !rule.server.statistics().isEmpty();
            }
        });
        org.json.JSONObject arOpened = rule.server.statistics().get(0);
        assertEquals("app_browse_ar", arOpened.optString("event"));
        assertEquals("YOUR_RTMAP_KEY", arOpened.optString("appkey"));
        assertEquals("device-7", arOpened.optString("userid"));

        final CameraCompatPreview preview = (CameraCompatPreview) ((ViewGroup) activity.findViewById(R.id.lay_cam)).getChildAt(0);
        TextureView texture = (TextureView) preview.getChildAt(0);
        // The texture needs a surface so the listener calls below have one to hand over.
        texture.setSurfaceTexture(new SurfaceTexture(0));
        // With only a front camera nothing opens; with a back one too, its preview runs.
        texture.getSurfaceTextureListener().onSurfaceTextureAvailable(texture.getSurfaceTexture(), 720, 1280);
        final java.lang.reflect.Field session = CameraCompatPreview.class.getDeclaredField("mCameraCaptureSession");
        session.setAccessible(true);
        settle();
        // After settle(), with only a front camera, no capture session exists.
        assertNull(session.get(preview));
        texture.getSurfaceTextureListener().onSurfaceTextureDestroyed(texture.getSurfaceTexture());
        shadowOf(cameras).addCamera("0", back);
        texture.getSurfaceTextureListener().onSurfaceTextureAvailable(texture.getSurfaceTexture(), 720, 1280);
        // With the back camera added, the session is opened on the camera thread, so poll until it
        // is set.
        ServerRule.until(new Callable<Boolean>() {
            public Boolean call() throws IllegalAccessException {
                return session.get(preview) != null;
            }
        });
        assertNotNull(session.get(preview));
        java.lang.reflect.Field thread = CameraCompatPreview.class.getDeclaredField("mCameraThread");
        thread.setAccessible(true);
        android.os.HandlerThread cameraThread = (android.os.HandlerThread) thread.get(preview);
        // Destroying the surface clears the session at once and lets the camera thread end; join
        // waits up to 2 s for it.
        texture.getSurfaceTextureListener().onSurfaceTextureDestroyed(texture.getSurfaceTexture());
        assertNull(session.get(preview));
        cameraThread.join(2000);
        assertFalse(cameraThread.isAlive());

        // Closing the screen must also take its compass task off the sensor handler.
        assertFalse(compassRunsAfterClose());
    }

    @Test
    public void labelsShowThePoisAheadWithinTheBandAndATapOpensTheFan() throws Exception {
        // One fix at 540.5, 290 on F1; after two seconds exactly one label, the ATM, is in the AR
        // layer.
        ArHomeActivity activity = open(extras(BUILD, "F1"), BUILD + ",F1,540.5,290");
        second();
        second();
        List<RtmArItemView> labels = children(ar(activity), RtmArItemView.class);
        assertEquals(1, labels.size());
        assertEquals("ATM", labels.get(0).getPoi().getName());

        labels.get(0).performClick();
        // After the tap, the fan is the second-to-last child of the AR layer. Its child 1 opens
        // the detail and child 0 starts navigation.
        ViewGroup fan = (ViewGroup) ar(activity).getChildAt(ar(activity).getChildCount() - 2);
        assertEquals(2, fan.getChildCount());
        fan.getChildAt(1).performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        // The detail action carries the app key, and the POI goes along as JSON holding poiNo 14.
        assertEquals("com.solrotro.AR_ACTION_YOUR_RTMAP_KEY", detail.getAction());
        assertEquals("detl", detail.getStringExtra("action"));
        assertTrue(detail.getStringExtra("poi").contains("\"poiNo\":14"));

        // From here, in Robolectric, starting an intent that resolves to no activity throws. The
        // detail tap below runs under that, and the navigation from child 0 must still follow.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        children(ar(activity), RtmArItemView.class).get(0).performClick();
        fan = (ViewGroup) ar(activity).getChildAt(ar(activity).getChildCount() - 2);
        fan.getChildAt(1).performClick();
        fan.getChildAt(0).performClick();
        second();
        // The title turns to the navigation text for the ATM on 1F and the cancel-route button
        // shows.
        assertEquals("导航到1F层ATM", text(activity, R.id.v_title));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.v_trbtn).getVisibility());

        // Beside STARBUCKS its logo shows, and its own label is taken out.
        activity = open(extras(BUILD, "F1"), BUILD + ",F1,470,300");
        turn(-30);
        second();
        assertEquals("STARBUCKS", children(ar(activity), RtmArLogoItemView.class).get(0).getPoi().getName());
        assertTrue(children(ar(activity), RtmArItemView.class).isEmpty());
    }

    @Test
    public void theSecondArScreenLabelsAPoiAheadAndNotOnceItIsStraightBehind() throws Exception {
        // Three fixes play in order: 130,130, then 120,100, then 120,100 with a fourth field of 1,
        // which the test treats as the failed fix that brings up the loading layer.
        ArHomeActivity1 activity = open(ArHomeActivity1.class, extras(ArHomeActivity1.class, CULTURE_BUILD, "F1"),
                CULTURE_BUILD + ",F1,130,130", CULTURE_BUILD + ",F1,120,100", CULTURE_BUILD + ",F1,120,100,1");
        second();
        assertTrue(names(children(ar(activity), RtmArItemView.class)).contains("城市咖啡馆"));
        second();
        // After the heading from turn(5), the same POI is no longer labelled.
        turn(5);
        assertFalse(names(children(ar(activity), RtmArItemView.class)).contains("城市咖啡馆"));
        // A failed fix shows that it is locating.
        second();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.lay_loading).getVisibility());

        // The second screen must also drop its compass task when closed.
        assertFalse(compassRunsAfterClose());
    }

    private static List<String> names(List<RtmArItemView> labels) {
        List<String> names = new ArrayList<>();
        for (RtmArItemView label : labels) {
            names.add(label.getPoi().getName());
        }
        return names;
    }

    @Test
    public void navigationToTheEndGivenShowsTheRouteCardTheRestAndTheArrival() throws Exception {
        // The end POI goes in as an extra; the fixes 300,250, then 485,270, then 485,280 walk
        // toward it one per second().
        ArHomeActivity activity = open(extras(BUILD, "F1").putExtra("end", STARBUCKS),
                BUILD + ",F1,300,250", BUILD + ",F1,485,270", BUILD + ",F1,485,280");
        // On a phone whose numbers take a decimal comma.
        java.util.Locale locale = java.util.Locale.getDefault();
        // The German locale writes decimals with a comma; the remaining text must still show 222.0
        // with a point. The first second runs under it, and the finally block restores the default
        // even if that step throws.
        java.util.Locale.setDefault(java.util.Locale.GERMANY);
        try {
            second();
        } finally {
            java.util.Locale.setDefault(locale);
        }
        assertEquals("导航到1F层STARBUCKS", text(activity, R.id.v_title));
        assertEquals("剩余222.0米，预计用时3分钟", text(activity, R.id.v_time));

        second();
        turn(20);
        RtmStationView card = children(ar(activity), RtmStationView.class).get(0);
        assertEquals("STARBUCKS", ((TextView) card.findViewById(R.id.content)).getText().toString());
        // From 485, 270 to the end at 485.05, 286.96 is about 16.96, shown rounded as 17 on the
        // card and as 17.0 in the remaining-distance line.
        assertEquals("17米", ((TextView) card.findViewById(R.id.dis)).getText().toString());
        assertEquals("剩余17.0米，预计用时12秒", text(activity, R.id.v_time));

        second();
        // At 485, 280 the end is about 6.96 away: the arrival line and the end-of-navigation toast
        // show, and three more seconds hide the time line and restore the building title.
        assertEquals("已到达附近，注意观察", text(activity, R.id.v_time));
        assertEquals("导航结束", ShadowToast.getTextOfLatestToast());
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(View.GONE, activity.findViewById(R.id.v_time).getVisibility());
        assertEquals("示例购物中心", text(activity, R.id.v_title));
    }

    @Test
    public void aTourGoesStopByStopToItsEndPanel() throws Exception {
        // Two stops, POI 94 at 256.56, 257.23 and then the end POI, each copied into a TourPOI
        // whose last field is null.
        ArrayList<TourPOI> tour = new ArrayList<>();
        for (POI stop : Arrays.asList(new POI("Blue Frog", BUILD, 94, "F1", 256.5565f, 257.226f), STARBUCKS)) {
            tour.add(new TourPOI(stop.getName(), stop.getBuildId(), stop.getPoiNO(), stop.getFloor(), stop.getX(), stop.getY(), null));
        }
        // Four fixes: a start, one beside the first stop, one between, and one beside the last
        // stop, where the end panel appears.
        ArHomeActivity activity = open(extras(BUILD, "F1").putParcelableArrayListExtra("tourPois", tour),
                BUILD + ",F1,200,250", BUILD + ",F1,256,255", BUILD + ",F1,300,250", BUILD + ",F1,485,282");
        second();
        second();
        // Screens.tip() gives the arrival tip for the first stop.
        assertEquals("到达『Blue Frog』附近", Screens.tip());
        second();
        assertEquals("导航到1F层STARBUCKS", text(activity, R.id.v_title));
        second();
        View end = activity.findViewById(R.id.lay_tourend);
        assertEquals(View.VISIBLE, end.getVisibility());
        activity.findViewById(R.id.v_iknow).performClick();
        assertEquals(View.GONE, end.getVisibility());
        // The same tour handed in again starts from its first stop.
        ((ActivityController<ArHomeActivity>) opened.get(0)).newIntent(extras(BUILD, "F1").putParcelableArrayListExtra("tourPois", tour));
        second();
        assertEquals("导航到1F层Blue Frog", text(activity, R.id.v_title));

        // A tour that starts 4.5 m from its first stop counts that stop as reached and goes on.
        activity = open(extras(BUILD, "F1").putParcelableArrayListExtra("tourPois", tour), BUILD + ",F1,256.5,252.7");
        second();
        assertEquals("到达『Blue Frog』附近", Screens.tip());
        second();
        assertEquals("导航到1F层STARBUCKS", text(activity, R.id.v_title));

        // So does the second AR screen.
        ArrayList<TourPOI> culture = new ArrayList<>();
        // The culture tour's first stop at 140, 105 is about 2.83 from the fix 138, 107 (2 in each
        // axis), so it is reached at once here too.
        culture.add(new TourPOI("文创馆", CULTURE_BUILD, 94, "F1", 140, 105, null));
        culture.add(new TourPOI("书店", CULTURE_BUILD, 7, "F1", 200, 110, null));
        ArHomeActivity1 second = open(ArHomeActivity1.class, extras(ArHomeActivity1.class, CULTURE_BUILD, "F1")
                .putParcelableArrayListExtra("tourPois", culture), CULTURE_BUILD + ",F1,138,107");
        second();
        assertEquals("到达『文创馆』附近", Screens.tip());
        second();
        assertEquals("导航到1F层书店", text(second, R.id.v_title));
    }

    @Test
    public void cancellingARouteClearsItAndTheScreenIsLeftWithItsEnds() throws Exception {
        // Tapping the route button drops the route: the button hides, the building title returns
        // and the router layer holds no data.
        ArHomeActivity activity = open(extras(BUILD, "F1").putExtra("end", STARBUCKS), BUILD + ",F1,300,250");
        second();
        activity.findViewById(R.id.v_trbtn).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.v_trbtn).getVisibility());
        assertEquals("示例购物中心", text(activity, R.id.v_title));
        assertFalse(((MapView) activity.findViewById(R.id.v_map)).getRouterLayer().hasData());

        activity = open(extras(BUILD, "F1").putExtra("end", STARBUCKS), BUILD + ",F1,300,250");
        second();
        // Back during a route finishes with RESULT_OK and returns building, floor, the end POI and
        // a start whose x of 300 comes from the fix.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(BUILD, result.getStringExtra("buildId"));
        assertEquals("F1", result.getStringExtra("floor"));
        assertEquals(STARBUCKS, result.getSerializableExtra("end"));
        assertEquals(300f, ((POI) result.getSerializableExtra("start")).getX(), 0f);

        // Leaving by the back view with no end set still gives RESULT_OK, with no end extra.
        activity = open(extras(BUILD, "F1"));
        activity.findViewById(R.id.v_back).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertNull(shadowOf(activity).getResultIntent().getSerializableExtra("end"));
    }

    @Test
    public void withoutABuildingOrFloorItCancels() {
        // Only buildId is given, with no floor, so the screen finishes itself during setup with
        // RESULT_CANCELED.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ArHomeActivity.class).putExtra("buildId", BUILD);
        opened.add(Robolectric.buildActivity(ArHomeActivity.class, intent).setup());
        Activity activity = opened.get(0).get();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    @Test
    public void eachFestivalHasItsOverlay() throws Exception {
        List<Class<?>> overlays = Arrays.<Class<?>>asList(NewYear.class, ValentineDay.class, ChildrenDay.class,
                MidAutumn.class, NationalDay.class, ChristamsDay.class);
        // Festival 0 adds no overlay; 1 to 6 each add one overlay, the class at index festival
        // minus 1, so 3 gives the children's day class.
        for (int festival = 0; festival <= 6; festival++) {
            ArHomeActivity activity = open(extras(BUILD, "F1").putExtra("festival", festival));
            ViewGroup layer = (ViewGroup) activity.findViewById(R.id.lay_festival);
            assertEquals(festival == 0 ? 0 : 1, layer.getChildCount());
            if (festival > 0) {
                assertEquals(overlays.get(festival - 1), layer.getChildAt(0).getClass());
            }
        }
    }

    @Test
    public void couponAndCultureShopsGetTheirMarks() throws Exception {
        // Both labels at 130, 130 get a mark: POI 42 the coupon icon, and any other POI the flag.
        ArHomeActivity activity = open(extras(CULTURE_BUILD, "F1"), CULTURE_BUILD + ",F1,130,130");
        settle();
        second();
        second();
        List<RtmArItemView> labels = children(ar(activity), RtmArItemView.class);
        assertEquals(2, labels.size());
        for (RtmArItemView label : labels) {
            int icon = shadowOf(((android.widget.ImageView) label.findViewById(R.id.cls)).getDrawable()).getCreatedFromResId();
            assertEquals(label.getPoi().getPoiNO() == 42 ? R.drawable.rtm_ar_ic_action_hongbao : R.drawable.rtm_ar_ic_action_flag, icon);
        }

        // The second AR screen asks again on another floor after a shop list it could not read.
        rule.restartWith("\"poi_no\": \"94\"", "\"poi_no\": \"\"");
        ArHomeActivity1 second = open(ArHomeActivity1.class, extras(ArHomeActivity1.class, CULTURE_BUILD, "F1"),
                CULTURE_BUILD + ",F1,130,130", CULTURE_BUILD + ",F2,150,110");
        second();
        settle();
        second();
        second();
        assertEquals("F2", ((MapView) second.findViewById(R.id.v_map)).getCurrentFloor());
    }

    @Test
    public void withBluetoothOffADialogLeadsToItsSettings() throws Exception {
        // With Bluetooth off, opening shows a dialog whose positive button starts the Bluetooth
        // settings action and closes the dialog.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        ArHomeActivity activity = open(extras(BUILD, "F1"));
        android.support.v7.app.AlertDialog dialog = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        assertFalse(dialog.isShowing());
    }
}
