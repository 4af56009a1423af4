package com.alibaba.analytics.core.upload.sender;

import com.alibaba.analytics.core.net.ssl.HttpsSender;

/**
 * A new sender per call, so a changed upload host applies from the next upload.
 */
public class SenderManager {

    private static final SenderManager instance = new SenderManager();

    public static SenderManager getInstance() {
        return instance;
    }

    /**
     * The HTTPS sender to the configured upload host, or null while no host is configured.
     */
    public Sender getSender() {
        return HttpsSender.create();
    }
}
