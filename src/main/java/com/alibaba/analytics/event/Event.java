package com.alibaba.analytics.event;

/**
 * Something that happened in analytics, by its type (301 a log map dispatched, 302 logs stored).
 */
public class Event {

    /**
     * Handlers are found by this number; a type no one registered is dropped.
     */
    private final int type;

    public Event(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
