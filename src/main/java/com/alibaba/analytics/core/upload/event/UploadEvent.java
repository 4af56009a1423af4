/*
 * A unit of upload work run by the event queue; its type labels log lines.
 */
package com.alibaba.analytics.core.upload.event;

public interface UploadEvent {
    void upload();
    String getType();
}
