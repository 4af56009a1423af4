/*
 * Robolectric tests that drive the analytics service through the interface Bound exposes and then
 * inspect what it recorded. The first bind in a JVM writes a copy of the sample building data with
 * the upload-host entry removed, points the rtmap.data property at it and starts a LocalServer
 * whose URL becomes the HTTP server property; later tests reuse that server and each test gets a
 * fresh Bound. Bound.stored returns, as JSON objects, the flushed logs whose given field has the
 * given value. The tests cover storage on flush, event-bus delivery, delegation, page and global
 * properties with sessions, app state, device ids and the absence of uploads.
 */
package com.alibaba.analytics;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.alibaba.analytics.core.AnalyticsRuntime;
import com.alibaba.analytics.event.Event;
import com.alibaba.analytics.event.EventBus;
import com.alibaba.analytics.event.EventHandler;
import com.alibaba.analytics.event.EventResult;
import com.alibaba.analytics.event.LogEvent;
import com.alibaba.analytics.event.ThreadMode;
import com.alibaba.analytics.util.AnalyticsLogger;
import com.alibaba.analytics.util.AppStatusMonitor;
import com.alibaba.analytics.util.DeviceIdUtils;
import com.jalbemex.common.http.RMHttpUtil;
import com.jalbemex.server.LocalServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static com.alibaba.analytics.Bound.stored;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The analytics service with a config server that names no upload host.
 */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsServiceTest {

    /**
     * Static so the data file and server are set up once and shared by every test; the null check
     * skips the setup after the first run.
     */
    private static LocalServer server;
    private Bound bound;

    @Before
    public void bind() throws Exception {
        if (server == null) {
            // A temporary copy, removed when the JVM exits, so the sample file on disk is never
            // changed.
            File data = File.createTempFile("data", ".json");
            data.deleteOnExit();
            String sample = new String(Files.readAllBytes(Paths.get("stubs/sample-building.json")), "UTF-8");
            // The removed text includes the leading comma, so the JSON stays valid; the replace
            // matches only this exact spacing and quoting.
            Files.write(data.toPath(), sample.replace(", \"utanalytics_https_host\": \"${collector}\"", "").getBytes("UTF-8"));
            System.setProperty("rtmap.data", data.getPath());
            server = LocalServer.start(0);
            // Both system properties are set before the first Bound is created.
            System.setProperty(RMHttpUtil.SERVER_PROPERTY, server.url());
        }
        // A new Bound for every test, while the server and properties persist.
        bound = new Bound();
    }

    /**
     * Builds a map from alternating keys and values; no arguments give an empty map, and an odd
     * count throws ArrayIndexOutOfBoundsException at the last key.
     */
    private static Map<String, String> map(String... kv) {
        Map<String, String> map = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            map.put(kv[i], kv[i + 1]);
        }
        return map;
    }

    @Test
    public void initAndTheBinderPoolHandOutTheAnalyticsInterfaceOnly() throws Exception {
        assertTrue(AnalyticsRuntime.getInstance().isInitialized());
        assertNotNull(AnalyticsRuntime.getInstance().getContext());
        // Only the IAnalyticsImpl name yields a binder; the AIDL interface name and an unknown
        // name both give null.
        assertTrue(bound.pool.queryBinder("com.alibaba.analytics.IAnalyticsImpl") instanceof IAnalyticsImpl);
        assertNull(bound.pool.queryBinder("com.alibaba.analytics.IAnalyticsAidlInterface"));
        assertNull(bound.pool.queryBinder("no.such.Binder"));
    }

    @Test
    public void aValidLogMapIsStoredWhenFlushedAndToldAsEvent301AnInvalidOneIsDropped() throws Exception {
        final List<Map<String, String>> heard = new ArrayList<>();
        EventHandler handler = new EventHandler() {
            public EventResult handleEvent(Event event) {
                heard.add(((LogEvent) event).getLogMap());
                return null;
            }

            public ThreadMode getThreadMode() {
                // CurrentThread makes the handler run inside sendLogMap, so heard is already
                // filled when the assert below runs.
                return ThreadMode.CurrentThread;
            }
        };
        // The handler is registered for event 301 only around this send, so other tests do not
        // feed it.
        EventBus.getInstance().register(301, handler);
        bound.analytics.sendLogMap(map("_page", "Map", "shop", "42"));
        EventBus.getInstance().unregister(301, handler);
        assertEquals("42", heard.get(0).get("shop"));
        // Sending alone stores nothing; the log appears only after flushLogs.
        assertTrue(stored("_page", "Map").isEmpty());
        bound.analytics.flushLogs();
        assertEquals("42", stored("_page", "Map").get(0).getString("shop"));

        // An empty map and a map whose only key is empty are both sent; the second must not be
        // stored after the flush.
        bound.analytics.sendLogMap(map());
        bound.analytics.sendLogMap(map("", "nameless"));
        bound.analytics.flushLogs();
        assertTrue(stored("", "nameless").isEmpty());

        final List<Map<String, String>> delegated = new ArrayList<>();
        // While a delegate is set, the log goes to it and never reaches storage, even after the
        // flush once the delegate is cleared.
        AnalyticsMgr.setAnalyticsDelegate(new AnalyticsDelegate() {
            public void dispatchLogMap(Map<String, String> logMap) {
                delegated.add(logMap);
            }
        });
        bound.analytics.sendLogMap(map("_page", "Delegated"));
        AnalyticsMgr.setAnalyticsDelegate(null);
        bound.analytics.flushLogs();
        assertEquals(1, delegated.size());
        assertTrue(stored("_page", "Delegated").isEmpty());
    }

    @Test
    public void eventsAndRawLogsBecomeLogsWithTheirPageAndQuery() throws Exception {
        // The three flag pairs give three forms: Search gets _event custom with the query's pairs
        // as fields, Detail gets the pairs too, and Route keeps the whole query under _args.
        bound.analytics.sendCustomEvent(true, false, "Search", "keyword=coffee&floor=F1");
        bound.analytics.sendCustomEvent(false, true, "Detail", "poi=42");
        bound.analytics.sendCustomEvent(false, false, "Route", "from=1&to=2");
        // sendEvent stores the URI under _uri and the query's pairs as fields.
        bound.analytics.sendEvent("Home", "rtmap://home", "building=862200050030300012");
        // A raw line is stored under the _log field.
        bound.analytics.pushLog("raw line");
        bound.analytics.flushLogs();

        JSONObject custom = stored("_page", "Search").get(0);
        assertEquals("custom", custom.getString("_event"));
        assertEquals("coffee", custom.getString("keyword"));
        assertEquals("42", stored("_page", "Detail").get(0).getString("poi"));
        assertEquals("from=1&to=2", stored("_page", "Route").get(0).getString("_args"));
        JSONObject event = stored("_page", "Home").get(0);
        assertEquals("rtmap://home", event.getString("_uri"));
        assertEquals("862200050030300012", event.getString("building"));
        assertEquals(1, stored("_log", "raw line").size());
    }

    @Test
    public void pageAndGlobalPropertiesGoWithTheNextLogAndASessionEndClearsThem() throws Exception {
        // After the merge and the removal the page properties are q=2 and r=3; the global r=global
        // does not override the page's r=3 in the first log.
        bound.analytics.setPageProperties(map("p", "1", "q", "1"));
        bound.analytics.mergeProperties(map("q", "2", "r", "3"));
        bound.analytics.removePropertyKey("p");
        bound.analytics.setGlobalProperties(map("app", "mapkit", "r", "global"));
        bound.analytics.pushLog("with properties");
        // A timeout starts a new session: page properties are dropped, global ones stay and _seq
        // restarts at 1.
        bound.analytics.onSessionTimeOut();
        bound.analytics.pushLog("after timeout");
        // Page properties set before stopSession do not reach the next log, which also gets
        // another session id.
        bound.analytics.setPageProperties(map("q", "again"));
        bound.analytics.stopSession();
        bound.analytics.pushLog("after stop");
        bound.analytics.flushLogs();

        JSONObject first = stored("_log", "with properties").get(0);
        assertFalse(first.has("p"));
        assertEquals("2", first.getString("q"));
        assertEquals("3", first.getString("r"));
        assertEquals("mapkit", first.getString("app"));
        JSONObject second = stored("_log", "after timeout").get(0);
        assertFalse(second.has("q"));
        assertEquals("mapkit", second.getString("app"));
        assertNotEquals(first.getString("_session"), second.getString("_session"));
        assertEquals("1", second.getString("_seq"));
        JSONObject third = stored("_log", "after stop").get(0);
        assertFalse(third.has("q"));
        assertNotEquals(second.getString("_session"), third.getString("_session"));
    }

    @Test
    public void foregroundAndBackgroundReachTheAppStateListenersAndTheSwitchesTakeEffect() throws Exception {
        final List<String> heard = new ArrayList<>();
        AppStatusMonitor.AppStatusListener listener = new AppStatusMonitor.AppStatusListener() {
            public void onBackground() {
                heard.add("background");
            }

            public void onForeground() {
                heard.add("foreground");
            }
        };
        // The listener hears the switches in call order and is removed afterwards so other tests
        // do not feed it.
        AppStatusMonitor.registerListener(listener);
        bound.analytics.switchToBackground();
        bound.analytics.switchToForeground();
        AppStatusMonitor.unregisterListener(listener);
        assertEquals("[background, foreground]", heard.toString());

        // turnOnDebug sets both the runtime mode and the logger; setLogEnabled(false) turns off
        // only the logger; turnOnDebug(false) clears the runtime mode.
        bound.analytics.turnOnDebug(true);
        assertTrue(AnalyticsRuntime.getInstance().isDebugMode() && AnalyticsLogger.isDebug());
        bound.analytics.setLogEnabled(false);
        assertTrue(AnalyticsRuntime.getInstance().isDebugMode());
        assertFalse(AnalyticsLogger.isDebug());
        bound.analytics.turnOnDebug(false);
        assertFalse(AnalyticsRuntime.getInstance().isDebugMode());
    }

    @Test
    public void deviceIdsAreCachedRandomWithoutTelephonyAndNoneWhenDisabled() {
        Context context = RuntimeEnvironment.getApplication();
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setDeviceId("860000000000001");
        // The first IMEI read is cached, so changing the device id afterwards still returns the
        // first value.
        assertEquals("860000000000001", DeviceIdUtils.getImei(context));
        shadowOf(telephony).setDeviceId("860000000000002");
        assertEquals("860000000000001", DeviceIdUtils.getImei(context));

        // With no subscriber id, getImsi returns a 24-character value that the second call returns
        // again.
        shadowOf(telephony).setSubscriberId(null);
        String imsi = DeviceIdUtils.getImsi(context);
        assertEquals(24, imsi.length());
        assertEquals(imsi, DeviceIdUtils.getImsi(context));

        // Disabled flag 1 makes getDeviceId return null; with flags 0 it returns the current id
        // ending in 2, not the cached IMEI.
        AnalyticsRuntime.getInstance().setDisabledFlags(1L);
        assertNull(DeviceIdUtils.getDeviceId(context));
        AnalyticsRuntime.getInstance().setDisabledFlags(0L);
        assertEquals("860000000000002", DeviceIdUtils.getDeviceId(context));
    }

    @Test
    public void withNoUploadHostNothingIsSent() throws Exception {
        bound.analytics.pushLog("kept");
        bound.analytics.flushLogs();
        bound.analytics.triggerUpload();
        // The sleep gives any asynchronous upload time to reach the server before the check.
        Thread.sleep(1500);
        assertTrue(server.uploads().isEmpty());
        // With no upload host the flushed log stays in storage.
        assertEquals(1, stored("_log", "kept").size());
    }
}
