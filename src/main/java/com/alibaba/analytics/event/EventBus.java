/*
 * Keeps handlers per event type and delivers each posted event to them in registration order.
 * CurrentThread handlers run inline, and the rest go through ScheduleManager.submit2. The results
 * of handleEvent are dropped.
 */
package com.alibaba.analytics.event;

import com.alibaba.analytics.util.ScheduleManager;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands each event to the handlers registered for its type, each on the thread it asks for.
 */
public class EventBus {

    private static final EventBus instance = new EventBus();

    /**
     * ConcurrentHashMap and CopyOnWriteArrayList let post and hasHandlers run without the lock
     * while register and unregister change the lists.
     */
    private final Map<Integer, List<EventHandler>> handlers = new ConcurrentHashMap<Integer, List<EventHandler>>();

    public static EventBus getInstance() {
        return instance;
    }

    public synchronized void register(int type, EventHandler handler) {
        List<EventHandler> list = handlers.get(type);
        if (list == null) {
            list = new CopyOnWriteArrayList<EventHandler>();
            handlers.put(type, list);
        }
        // A handler registered twice for a type still gets each event only once.
        if (!list.contains(handler)) {
            list.add(handler);
        }
    }

    public synchronized void unregister(int type, EventHandler handler) {
        List<EventHandler> list = handlers.get(type);
        if (list != null) {
            list.remove(handler);
        }
    }

    public boolean hasHandlers(int type) {
        List<EventHandler> list = handlers.get(type);
        return list != null && !list.isEmpty();
    }

    public void post(final Event event) {
        List<EventHandler> list = handlers.get(event.getType());
        if (list == null) {
            // With no handler for the type, the event is dropped.
            return;
        }
        // Iterates a snapshot, so a handler added or removed during the loop does not change this
        // post.
        for (final EventHandler handler : list) {
            if (handler.getThreadMode() == ThreadMode.CurrentThread) {
                handler.handleEvent(event);
            } else {
                ScheduleManager.getInstance().submit2(new Runnable() {
                    @Override
                    public void run() {
                        handler.handleEvent(event);
                    }
                });
            }
        }
    }
}
