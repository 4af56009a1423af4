/*
 * Runs the module end to end once and prints what the opened map screen shows instead of
 * asserting. It starts a local server and points the HTTP property at its URL, and writes a
 * one-line fix file named by the location property. It grants permissions and enables Bluetooth,
 * then builds a React context hosted by a plain activity. After each module call, show() builds
 * the activity the host recorded, lets background and main-thread work run, and prints the title,
 * floor, markers and start label. The server is stopped when both calls are done.
 */
package com.reactlibrary;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.facebook.react.bridge.ReactApplicationContext;
import com.jalbemex.common.http.RMHttpUtil;
import com.jalbemex.frm.nmap.MapView;
import com.jalbemex.frm.nmap.entry.Marker;
import com.jalbemex.location.LocationApp;
import com.jalbemex.server.LocalServer;
import com.veltara.mapkit.R;
import com.veltara.mapkit.RTMapHomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start (see README): what a React Native app does to open the map, on Robolectric as the
 * Android host, against the local server stand-in and the positioning stand-in. Run it with
 * {@code mvn -q test -Dtest=StartExample}; the test suite leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    /**
     * One building id serves both module calls and the single fix line, so the fix lands in the
     * building being shown.
     */
    private static final String BUILDING = "862200050030300012";

    @Test
    public void start() throws Exception {
        // The server's URL, put in the HTTP system property on the next line, is where the app's
        // requests go for the rest of the run.
        LocalServer server = LocalServer.start(0);
        System.setProperty(RMHttpUtil.SERVER_PROPERTY, server.url());
        File fixes = File.createTempFile("fixes", ".txt");
        fixes.deleteOnExit();
        // A fix line has the form building,floor,x,y; this one places the device on F2 at 420,
        // 250, which the printed start line repeats.
        Files.write(fixes.toPath(), Collections.singletonList(BUILDING + ",F2,420,250"));
        System.setProperty(LocationApp.FIXES_PROPERTY, fixes.getPath());
        Application app = RuntimeEnvironment.getApplication();
        // Phone state, storage and both location permissions are granted and the Bluetooth adapter
        // enabled before any screen opens.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);

        ReactApplicationContext context = new ReactApplicationContext(app);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        context.onHostResume(host);
        // The module is the first native module the package creates.
        RNRtmapModule module = (RNRtmapModule) new RNRtmapPackage().createNativeModules(context).get(0);

        System.out.println("RNRtmap.loadControllerWithDestinationPOI(\"" + BUILDING + "\", \"2F\", \"Ashley\")");
        module.loadControllerWithDestinationPOI(BUILDING, "2F", "Ashley");
        // getNextStartedActivity hands over the intent the host recorded; show() then builds and
        // runs the screen from it.
        show(shadowOf(host).getNextStartedActivity());

        System.out.println("RNRtmap.loadController(\"" + BUILDING + "\")");
        module.loadController(BUILDING);
        show(shadowOf(host).getNextStartedActivity());
        server.stop();
    }

    /**
     * Runs the map screen the module opened for a few seconds and prints what it shows.
     */
    private static void show(Intent intent) throws InterruptedException {
        // Three rounds of a real 300 ms sleep followed by one second of looper time give work on
        // other threads wall time to finish, then run what it posted to the main thread.
        RTMapHomeActivity map = Robolectric.buildActivity(RTMapHomeActivity.class, intent).setup().get();
        for (int second = 0; second < 3; second++) {
            Thread.sleep(300);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        MapView view = (MapView) map.findViewById(R.id.mv_map);
        System.out.println("  title: " + text(map, R.id.tv_title));
        System.out.println("  floor: " + text(map, R.id.tv_floor) + " (" + view.getCurrentFloor() + ", "
                + view.getAllPOIs().size() + " POIs)");
        // Prints each marker the map engine holds with its POI's name, x, y and floor.
        for (Marker marker : view.mapEngine.getMarkers()) {
            System.out.println("  marked: " + marker.getPoi().getName() + " at " + marker.getPoi().getX() + ", "
                    + marker.getPoi().getY() + " on " + marker.getPoi().getFloor());
        }
        // The start label is printed beside the fix written above, so the two can be compared by
        // eye.
        System.out.println("  start: " + text(map, R.id.tv_nav_start) + " (fix " + BUILDING + " F2 420, 250)");
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
