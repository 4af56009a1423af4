package com.alibaba.analytics.event;

/**
 * What a handler answers to an event; handlers may answer null.
 */
public class EventResult {
}
