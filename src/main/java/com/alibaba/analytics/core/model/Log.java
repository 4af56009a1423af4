package com.alibaba.analytics.core.model;

/**
 * A log as the store keeps it: its row id (0 until stored), its content and when it was stored.
 */
public class Log {

    private long id;
    private final String content;
    private final long time;

    public Log(String content) {
        // The time is taken when the log is made, not when the store writes it; id 0 matches no
        // stored row.
        this(0, content, System.currentTimeMillis());
    }

    public Log(long id, String content, long time) {
        this.id = id;
        this.content = content;
        this.time = time;
    }

    public long getId() {
        return id;
    }

    public String getContent() {
        return content;
    }

    public long getTime() {
        return time;
    }
}
