/*
 * Shows that when the collector presents an expired certificate, the upload is refused and the log
 * stays in the store. The trust store and the collector's keystore are both chosen through system
 * properties before the server starts. Conscrypt is switched off, so the platform's own TLS stack
 * checks the certificate.
 */
package com.alibaba.analytics;

import com.jalbemex.common.http.RMHttpUtil;
import com.jalbemex.server.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

import static com.alibaba.analytics.Bound.stored;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/**
 * Uploads to a collector whose certificate, issued by a trusted authority, has expired.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class AnalyticsUploadTrustTest {

    @Test
    public void aCollectorWithAnExpiredCertificateGetsNothingAndTheLogsStay() throws Exception {
        System.setProperty("javax.net.ssl.trustStore", "src/test/resources/expired-collector-trust.p12");
        System.setProperty("javax.net.ssl.trustStorePassword", "collector");
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        System.setProperty("rtmap.collector.keystore", "src/test/resources/expired-collector.p12");
        LocalServer server = LocalServer.start(0);
        System.setProperty(RMHttpUtil.SERVER_PROPERTY, server.url());
        Bound bound = new Bound();
        Bound.awaitUploadHost();

        bound.analytics.pushLog("expired collector");
        bound.analytics.flushLogs();
        bound.analytics.triggerUpload();
        // Five seconds without a matching batch counts as a refused upload.
        assertFalse(AnalyticsUploadTest.received(server, "expired collector", 5000));
        // A count of one shows the log was kept rather than dropped after the failed attempt.
        assertEquals(1, stored("_log", "expired collector").size());
        server.stop();
    }
}
