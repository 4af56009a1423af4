/*
 * An upload event of type "custom" whose upload runs one LogStoreUploader pass over the stored
 * logs; one shared instance serves every post.
 */
package com.alibaba.analytics.core.upload.event;

import com.alibaba.analytics.core.upload.logstore.LogStoreUploader;

/**
 * Uploads a batch of the stored logs.
 */
public class CustomUploadEvent implements UploadEvent {

    private static final CustomUploadEvent instance = new CustomUploadEvent();

    public static CustomUploadEvent getInstance() {
        return instance;
    }

    @Override
    public void upload() {
        LogStoreUploader.getInstance().upload();
    }

    @Override
    public String getType() {
        return "custom";
    }
}
