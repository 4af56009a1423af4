package com.jalbemex.server;

import android.os.Looper;

import com.jalbemex.common.http.RMHttpUtil;

import org.junit.rules.ExternalResource;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the local server stand-in for a test and points the app's HTTP calls at it.
 */
public class ServerRule extends ExternalResource {

    public LocalServer server;

    @Override
    protected void before() throws Throwable {
        // Port 0 lets the system pick a free port. restart() later reads that port back from the
        // URL, so the app's address stays valid across a restart.
        server = LocalServer.start(0);
        System.setProperty(RMHttpUtil.SERVER_PROPERTY, server.url());
    }

    @Override
    protected void after() {
        server.stop();
        System.clearProperty(RMHttpUtil.SERVER_PROPERTY);
    }

    /**
     * Points the app at an address where no server listens.
     */
    public void goDown() {
        server.stop();
    }

    /**
     * Starts the server again where it was.
     */
    public void restart() throws Exception {
        // Takes everything after the last colon as the port, so this works only while url() ends
        // in ":port" with no path after it.
        server = LocalServer.start(Integer.parseInt(server.url().replaceAll(".*:", "")));
    }

    /**
     * Starts the server again where it was, on the sample data with one piece of text replaced.
     */
    public void restartWith(String text, String replacement) throws Exception {
        String data = new String(Files.readAllBytes(Paths.get("stubs/sample-building.json")), StandardCharsets.UTF_8);
        File file = File.createTempFile("sample-building", ".json");
        file.deleteOnExit();
        // String.replace changes every occurrence of text. If text is not in the sample data, the
        // copy is served unchanged.
        Files.write(file.toPath(), data.replace(text, replacement).getBytes(StandardCharsets.UTF_8));
        goDown();
        // Set only for the start inside restart() and cleared in finally, so any later start reads
        // the default data again.
        System.setProperty("rtmap.data", file.getPath());
        try {
            restart();
        } finally {
            System.clearProperty("rtmap.data");
        }
    }

    /**
     * Runs the main looper until the reference is set (10 s at most) and gives its value.
     */
    public static <T> T await(final AtomicReference<T> ref) {
        until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ref.get() != null;
            }
        });
        return ref.get();
    }

    public static void until(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            // Checks the condition before each round, so nothing is idled once it already holds.
            // After 10 s it simply returns; the caller's next assertion then fails, and await()
            // gives null.
            while (!condition.call() && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
        } catch (Exception e) {
            // Exceptions from the condition, or an interrupted sleep, fail the test instead of
            // escaping as checked exceptions.
            throw new AssertionError(e);
        }
    }
}
