/*
 * Checks server certificate chains by passing them to the platform's default X509 trust managers,
 * and shares one instance through a lazily built, synchronized TrustManager array.
 * checkServerTrusted rejects an empty chain, builds a factory over the default trust store, and
 * requires each returned manager to accept the chain. Any rejection is logged and rethrown, and
 * factory setup failures come back as CertificateException. No issuers are reported as accepted.
 */
package com.alibaba.analytics.core.net.ssl;

import com.alibaba.analytics.util.AnalyticsLogger;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

class AnalyticsTrustManager implements X509TrustManager {
    private static TrustManager[] trustManagers;

    /**
     * Synchronized so concurrent first calls cannot build two arrays; callers always get the same
     * array object.
     */
    static synchronized TrustManager[] getTrustManagers() {
        if (trustManagers == null) {
            trustManagers = new TrustManager[]{new AnalyticsTrustManager()};
        }
        return trustManagers;
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return new X509Certificate[0];
    }

    @Override
    public void checkClientTrusted(X509Certificate[] cert, String authType) throws CertificateException {
    }

    @Override
    public void checkServerTrusted(X509Certificate[] cert, String authType) throws CertificateException {
        // A null or zero-length chain ends in an unchecked IllegalArgumentException rather than a
        // CertificateException, after logging.
        if (cert == null || cert.length <= 0) {
            AnalyticsLogger.error("X509TrustManager", "chain is null");
            throw new IllegalArgumentException("checkServerTrusted: X509Certificate array is null");
        }
        AnalyticsLogger.d("X509TrustManager", "authType", authType);
        try {
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance("X509");
            // A null KeyStore makes the factory fall back to the platform's default trust store.
            trustManagerFactory.init((KeyStore) null);
            if (trustManagerFactory != null && trustManagerFactory.getTrustManagers() != null) {
                // The managers run in order, and the first one that throws stops the loop, so the
                // chain passes only if all of them accept it.
                for (TrustManager trustManager : trustManagerFactory.getTrustManagers()) {
                    AnalyticsLogger.d("X509TrustManager", "trustManager", trustManager);
                    try {
                        ((X509TrustManager) trustManager).checkServerTrusted(cert, authType);
                    } catch (CertificateException e) {
                        // an expired or not yet valid certificate anywhere in the cause chain is logged
                        // as such, and the chain is refused
                        for (Throwable cause = e; cause != null; cause = cause.getCause()) {
                            if ((cause instanceof CertificateExpiredException) || (cause instanceof CertificateNotYetValidException)) {
                                AnalyticsLogger.exception("X509TrustManager", cause);
                                throw e;
                            }
                        }
                        AnalyticsLogger.exception("X509TrustManager", e);
                        throw e;
                    }
                }
            }
        } catch (NoSuchAlgorithmException e) {
            AnalyticsLogger.exception("X509TrustManager", e);
            throw new CertificateException(e);
        } catch (KeyStoreException e) {
            AnalyticsLogger.exception("X509TrustManager", e);
            throw new CertificateException(e);
        }
    }
}
