/*
 * Lifecycle contract for an upload trigger that the mode manager starts and stops.
 */
package com.alibaba.analytics.core.upload.mode;

public interface UploadMode {
    void start();

    void stop();
}
