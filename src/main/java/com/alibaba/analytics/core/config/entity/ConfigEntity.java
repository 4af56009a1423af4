package com.alibaba.analytics.core.config.entity;

/**
 * A config group as stored: its name, its values as "k'v^k'v" and when the server made them.
 */
public class ConfigEntity {

    /**
     * The name the store files the content under.
     */
    private String groupName;
    /**
     * The group's values in the form ConfigUtils.stringToMap reads back.
     */
    private String content;
    private long timestamp;

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
