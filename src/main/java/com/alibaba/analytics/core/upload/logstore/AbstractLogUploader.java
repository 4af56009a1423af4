package com.alibaba.analytics.core.upload.logstore;

import com.alibaba.analytics.core.model.Log;
import com.alibaba.analytics.core.store.LogStoreMgr;
import com.alibaba.analytics.core.upload.sender.Sender;

import org.json.JSONArray;

import java.util.List;

/**
 * Sends stored logs a batch at a time; a batch the server took leaves the store.
 */
abstract class AbstractLogUploader {

    /**
     * Logs a batch.
     */
    int getUploadCount() {
        return 100;
    }

    /**
     * Sends the logs' contents as a JSON array; true when the server took them.
     */
    boolean sendLogs(Sender sender, List<Log> logs) {
        JSONArray batch = new JSONArray();
        for (Log log : logs) {
            // Each content goes in as a string, so two logs send ["{...}","{...}"] with inner
            // quotes escaped.
            batch.put(log.getContent());
        }
        if (!sender.send(batch.toString())) {
            return false;
        }
        // Deleted only after the server took them; on false they stay and go again next time.
        LogStoreMgr.getInstance().getLogStore().delete(logs);
        return true;
    }
}
