/*
 * Checks on Robolectric that the package registers one native module named RNRtmap and no view
 * managers. It also checks that the module's two load calls start the map home screen with the
 * right extras. The setup builds a React application context, resumes it with a plain activity as
 * host, and takes the module from the package. Each test then calls the module and reads the
 * intents the host's shadow recorded, one per call.
 */
package com.reactlibrary;

import android.app.Activity;
import android.content.Intent;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.veltara.mapkit.RTMapHomeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RNRtmapModuleTest {

    /**
     * The activity the context is resumed with; its shadow records every intent started through
     * it, which opened() reads back.
     */
    private Activity host;
    private RNRtmapModule module;

    @Before
    public void registerAsReactNativeDoes() {
        ReactApplicationContext context = new ReactApplicationContext(RuntimeEnvironment.getApplication());
        host = Robolectric.buildActivity(Activity.class).setup().get();
        // Resuming with the host gives the context a current activity before the module is asked
        // to open any screen.
        context.onHostResume(host);
        List<NativeModule> modules = new RNRtmapPackage().createNativeModules(context);
        assertEquals(1, modules.size());
        assertTrue(new RNRtmapPackage().createViewManagers(context).isEmpty());
        module = (RNRtmapModule) modules.get(0);
        assertEquals("RNRtmap", module.getName());
    }

    /**
     * Takes the next recorded intent and fails unless it targets the map home activity. Each call
     * consumes one intent, so call it exactly once per module call.
     */
    private Intent opened() {
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(RTMapHomeActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void loadControllerOpensTheBuildingsMapWithAliases() {
        module.loadController("862200050030300012");
        Intent intent = opened();
        assertEquals("862200050030300012", intent.getStringExtra("buildingId"));
        assertTrue(intent.getBooleanExtra("isShowAlias", false));
        // With no destination given there is no floor extra at all, not just an empty one.
        assertFalse(intent.hasExtra("floor"));
    }

    @Test
    public void loadControllerWithDestinationPoiPutsTheFloorLetterFirstAndTheShopWhenNamed() {
        // The floor comes in as number then letter and goes out letter first: "2F" becomes "F2". A
        // non-empty shop name is passed through.
        module.loadControllerWithDestinationPOI("862200050030300012", "2F", "Ashley");
        Intent intent = opened();
        assertEquals("F2", intent.getStringExtra("floor"));
        assertEquals("Ashley", intent.getStringExtra("shopName"));
        assertTrue(intent.getBooleanExtra("isShowAlias", false));

        // Here "1B" becomes "B1", and an empty shop name leaves the shopName extra out entirely.
        module.loadControllerWithDestinationPOI("862200050030300012", "1B", "");
        intent = opened();
        assertEquals("B1", intent.getStringExtra("floor"));
        assertFalse(intent.hasExtra("shopName"));
    }
}
