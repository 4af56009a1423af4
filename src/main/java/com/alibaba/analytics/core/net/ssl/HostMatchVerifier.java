/*
 * Checks a TLS session against one fixed host given at construction, instead of the host the
 * connection reports, using the platform's default hostname verifier; two verifiers are equal only
 * when both hosts are non-empty and match.
 */
package com.alibaba.analytics.core.net.ssl;

import android.text.TextUtils;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

/**
 * HostnameVerifier Imp，用指定的域名代替连接的主机名来完成ssl校验
 */
class HostMatchVerifier implements HostnameVerifier {
    private String host;

    public HostMatchVerifier(String host) {
        this.host = host;
    }

    @Override
    public boolean verify(String hostName, SSLSession session) {
        return HttpsURLConnection.getDefaultHostnameVerifier().verify(this.host, session);
    }

    @Override
    public boolean equals(Object o) {
        // An empty or null host makes equals return false even when o is this same object.
        if (TextUtils.isEmpty(this.host) || !(o instanceof HostMatchVerifier)) {
            return false;
        }
        String oHost = ((HostMatchVerifier) o).host;
        if (TextUtils.isEmpty(oHost)) {
            return false;
        }
        return this.host.equals(oHost);
    }

    public String getHost() {
        return this.host;
    }
}
