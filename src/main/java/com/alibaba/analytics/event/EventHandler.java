/*
 * EventBus calls handleEvent for each posted event; getThreadMode decides which thread runs it.
 */
package com.alibaba.analytics.event;

public interface EventHandler {

    EventResult handleEvent(Event event);

    ThreadMode getThreadMode();
}
