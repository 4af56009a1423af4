/*
 * Sends one batch of stored logs per upload call, but only when uploading is not stopped and the
 * network is connected. uploadLogs guards against overlap twice: the volatile uploading flag
 * inside this process and UploadProcessLock across processes, and the finally block releases both.
 * A failed send lowers retryCount and posts the shared custom upload event so another attempt is
 * queued; once the count runs out it resets and nothing is posted, leaving the next trigger to
 * try.
 */
package com.alibaba.analytics.core.upload.logstore;

import com.alibaba.analytics.core.AnalyticsRuntime;
import com.alibaba.analytics.core.model.Log;
import com.alibaba.analytics.core.store.LogStoreMgr;
import com.alibaba.analytics.core.upload.UploadManager;
import com.alibaba.analytics.core.upload.event.CustomUploadEvent;
import com.alibaba.analytics.core.upload.event.UploadEventManager;
import com.alibaba.analytics.core.upload.sender.Sender;
import com.alibaba.analytics.core.upload.sender.SenderManager;
import com.alibaba.analytics.util.AnalyticsLogger;
import com.alibaba.analytics.util.NetworkUtil;

import java.util.List;

public class LogStoreUploader extends AbstractLogUploader {

    private static LogStoreUploader instance = new LogStoreUploader();
    /**
     * Attempts left before failures stop posting a follow-up; reset to 3 on success or on reaching
     * 0.
     */
    private int retryCount = 3;
    private volatile boolean uploading = false;

    public static LogStoreUploader getInstance() {
        return instance;
    }

    public void upload() {
        try {
            if (!UploadManager.getInstance().isStopped() &&
                    NetworkUtil.isNetworkConnected(AnalyticsRuntime.getInstance().getContext())) {
                uploadLogs();
            } else {
                AnalyticsLogger.w("UploadLogFromLogStore", "Upload is Stopped or Network is unconnected");
            }
        } catch (Throwable e) {
            AnalyticsLogger.w("UploadLogFromLogStore", e);
        }
    }

    private void uploadLogs() {
        AnalyticsLogger.d("UploadLogFromLogStore", "UploadEventLog");
        if (uploading) {
            return;
        }
        uploading = true;
        try {
            // 检查其他进程是否正在上传数据
            if (!UploadProcessLock.acquire(AnalyticsRuntime.getInstance().getContext())) {
                AnalyticsLogger.d("UploadLogFromLogStore", "Other Process is Uploading...");
                return;
            }

            // Reads one batch whose size comes from getUploadCount().
            List<Log> list = LogStoreMgr.getInstance().getLogStore().get(null, getUploadCount());
            if (list == null || list.size() == 0) {
                AnalyticsLogger.d("UploadLogFromLogStore", "Logs is null");
                return;
            }
            boolean uploadResult;
            Sender sender = SenderManager.getInstance().getSender();

            if (sender == null) {
                return;
            }
            uploadResult = sendLogs(sender, list);
            if (uploadResult) {
                retryCount = 3;
            } else {
                // Example: starting at 3, failures leave 2 and then 1, each posting a retry; the
                // third failure reaches 0, resets to 3 and posts nothing.
                retryCount--;
                if (retryCount > 0) {
                    // post the next upload event
                    UploadEventManager.getInstance().post(CustomUploadEvent.getInstance());
                } else {
                    retryCount = 3;
                }
            }
        } catch (Throwable e) {
            AnalyticsLogger.d("UploadLogFromLogStore", e);
        } finally {
            // Runs on every exit, including the early returns, so later upload calls are not
            // locked out.
            uploading = false;
            UploadProcessLock.release();
        }
    }
}
