package com.alibaba.analytics.core.upload.sender;

/**
 * Carries a batch of logs to the collecting server.
 */
public interface Sender {

    /**
     * @return whether the server took the batch
     */
    boolean send(String batch);
}
