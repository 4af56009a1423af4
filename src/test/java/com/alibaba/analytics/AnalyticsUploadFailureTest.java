/*
 * Checks that an upload to a collector that cannot be reached leaves the log in the store and is
 * attempted a limited number of times. The collector's port is learned from config, the local
 * server is stopped, and a bare socket then listens on that port and counts each connection it
 * accepts.
 */
package com.alibaba.analytics;

import com.jalbemex.common.http.RMHttpUtil;
import com.jalbemex.server.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;

import static com.alibaba.analytics.Bound.stored;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsUploadFailureTest {

    @Test
    public void anUploadToADownServerKeepsTheLogsAndIsTriedAgainWithinItsBudget() throws Exception {
        LocalServer server = LocalServer.start(0);
        System.setProperty(RMHttpUtil.SERVER_PROPERTY, server.url());
        Bound bound = new Bound();
        Bound.awaitUploadHost();
        // The greedy pattern strips everything up to and including the last colon, leaving only
        // the port digits.
        int port = Integer.parseInt(server.collectorHost().replaceAll(".*:", ""));
        server.stop();
        ServerSocket down = new ServerSocket(port, 10, InetAddress.getLoopbackAddress());
        // Each attempt is accepted and closed at once, so no upload ever completes; the loop ends
        // once three seconds pass without a new connection.
        down.setSoTimeout(3000);

        bound.analytics.pushLog("kept while down");
        bound.analytics.flushLogs();
        bound.analytics.triggerUpload();
        int attempts = 0;
        try {
            while (true) {
                Socket attempt = down.accept();
                attempt.close();
                attempts++;
            }
        } catch (SocketTimeoutException e) {
            down.close();
        }
        // Exactly three connections are expected, and the single stored copy shows the log was
        // neither sent nor lost.
        assertEquals(3, attempts);
        assertEquals(1, stored("_log", "kept while down").size());
    }
}
