package com.alibaba.analytics.core.model;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * A log record: its fields by name.
 */
public class LogModel {

    private final Map<String, String> fields;

    public LogModel(Map<String, String> fields) {
        // Copied, so changes to the caller's map after this do not alter the log.
        this.fields = new HashMap<String, String>(fields);
    }

    /**
     * The fields as the JSON text that is stored and uploaded.
     */
    public String toContent() {
        return new JSONObject(fields).toString();
    }
}
