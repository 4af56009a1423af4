/*
 * Runs the analytics service through its marshalled binder against a local server that serves both
 * the config, which names the collector host, and the collector itself. The tests cover an
 * explicit upload, per-log upload in debug mode, and the timer, whose next run is read from the
 * current upload mode's scheduled future. The server starts once and is shared by every test in
 * the class. Each test binds a fresh service and waits for the upload host before acting.
 */
package com.alibaba.analytics;

import com.alibaba.analytics.core.config.ConfigManager;
import com.alibaba.analytics.core.upload.mode.UploadModeManager;
import com.alibaba.analytics.util.AppStatusUtil;
import com.jalbemex.common.http.RMHttpUtil;
import com.jalbemex.server.LocalServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import static com.alibaba.analytics.Bound.stored;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Uploads to the collector whose address the config server gives.
 */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsUploadTest {

    private static LocalServer server;
    private Bound bound;

    @Before
    public void bind() throws Exception {
        if (server == null) {
            // These are set before the server starts and before any TLS connection is made, since
            // JSSE reads them when it first builds its default context; they point the default
            // trust store at the stub collector's store.
            System.setProperty("javax.net.ssl.trustStore", "stubs/collector-trust.p12");
            System.setProperty("javax.net.ssl.trustStorePassword", "collector");
            System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
            server = LocalServer.start(0);
            System.setProperty(RMHttpUtil.SERVER_PROPERTY, server.url());
        }
        bound = new Bound();
        Bound.awaitUploadHost();
    }

    /**
     * Waits until the collector has received a batch holding the text, and says whether it has.
     */
    static boolean received(LocalServer server, String text, long millis) throws InterruptedException {
        // Polls every 50 ms, scanning every batch received so far, until the text shows up or the
        // deadline passes; a miss returns false instead of failing, so callers can also assert
        // that nothing arrived.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            for (String batch : server.uploads()) {
                if (batch.contains(text)) {
                    return true;
                }
            }
            Thread.sleep(50);
        }
        return false;
    }

    private static long nextUploadIn() throws Exception {
        Object mode = UploadModeManager.getInstance().getCurrentMode();
        // Reads the private future field of whichever mode is current through reflection; getDelay
        // reports whole seconds, truncated.
        Field future = mode.getClass().getDeclaredField("future");
        future.setAccessible(true);
        return ((ScheduledFuture<?>) future.get(mode)).getDelay(TimeUnit.SECONDS);
    }

    @Test
    public void triggerUploadSendsTheStoredLogsToTheHostFromConfigAndTheyLeaveTheStore() throws Exception {
        assertEquals(server.collectorHost(), ConfigManager.getInstance().get("utanalytics_https_host"));
        bound.analytics.pushLog("triggered");
        bound.analytics.flushLogs();
        assertEquals(1, stored("_log", "triggered").size());
        bound.analytics.triggerUpload();
        assertTrue(received(server, "triggered", 10000));
        // The log can leave the store slightly after the server receives it, so a short pause
        // comes before checking that the store is empty.
        Thread.sleep(200);
        assertTrue(stored("_log", "triggered").isEmpty());
    }

    @Test
    public void inDebugModeEachLogIsUploadedAsItIsStored() throws Exception {
        bound.analytics.turnOnDebug(true);
        bound.analytics.pushLog("debug one");
        assertTrue(received(server, "debug one", 10000));
        bound.analytics.pushLog("debug two");
        assertTrue(received(server, "debug two", 10000));
        // Debug is switched off again so that later tests in the same process use normal
        // uploading.
        bound.analytics.turnOnDebug(false);
    }

    @Test
    public void theTimerUploadsOnItsOwnAtTheConfiguredPeriodsWithTheirFloors() throws Exception {
        bound.analytics.switchToBackground();
        long background = nextUploadIn();
        // The windows allow for time passing between scheduling and reading, because getDelay
        // counts down from the set period.
        assertTrue(background > 170 && background <= 180);
        bound.analytics.switchToForeground();
        long foreground = nextUploadIn();
        assertTrue(foreground > 20 && foreground <= 25);

        bound.analytics.pushLog("on its own");
        bound.analytics.flushLogs();
        // 35 s is longer than the 25 s foreground window, so the log has to arrive through the
        // timer with no trigger.
        assertTrue(received(server, "on its own", 35000));
        // Leaves the app marked as foreground for the tests that follow.
        AppStatusUtil.setForeground(true);
    }
}
