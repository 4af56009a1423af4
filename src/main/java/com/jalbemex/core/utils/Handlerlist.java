package com.jalbemex.core.utils;

import android.os.Handler;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The handlers that hear the map SDK's status messages.
 */
public class Handlerlist {

    private static Handlerlist instance;

    /**
     * Copy-on-write, so a handler can be removed while send is iterating.
     */
    private final List<Handler> handlers = new CopyOnWriteArrayList<Handler>();

    public static synchronized Handlerlist getInstance() {
        if (instance == null) {
            instance = new Handlerlist();
        }
        return instance;
    }

    public void register(Handler handler) {
        if (!handlers.contains(handler)) {
            handlers.add(handler);
        }
    }

    public void remove(Handler handler) {
        handlers.remove(handler);
    }

    /**
     * Sends every handler a status message: what 100, arg1 the status code, obj its text.
     */
    public void send(int code, Object obj) {
        for (Handler handler : handlers) {
            // Each handler gets its own message, since a message goes to one target only. Each
            // handler receives it on its own thread.
            handler.obtainMessage(100, code, 0, obj).sendToTarget();
        }
    }
}
