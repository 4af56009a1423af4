package com.alibaba.analytics.event;

/**
 * The log side's way into the EventBus: whether anyone listens for a type, and delivering to them.
 */
public class EventManager {

    private static final EventManager instance = new EventManager();

    public static EventManager getInstance() {
        return instance;
    }

    /**
     * Lets a caller skip building an event when no handler is registered for its type.
     */
    public boolean isEnabled(int type) {
        return EventBus.getInstance().hasHandlers(type);
    }

    public void addEvent(LogEvent event) {
        EventBus.getInstance().post(event);
    }
}
