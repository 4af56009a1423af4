package com.alibaba.analytics.core.session;

import java.util.UUID;

/**
 * The current session: its id and the number of logs made in it.
 */
public class SessionManager {

    private static final SessionManager instance = new SessionManager();

    /**
     * A random id, so sessions from different starts are told apart.
     */
    private String sessionId = UUID.randomUUID().toString();
    private long sequence;

    public static SessionManager getInstance() {
        return instance;
    }

    public synchronized String getSessionId() {
        return sessionId;
    }

    /**
     * The number of the next log of this session, from 1.
     */
    public synchronized long nextSequence() {
        return ++sequence;
    }

    /**
     * Ends this session; the next log opens a new one.
     */
    public synchronized void endSession() {
        sessionId = UUID.randomUUID().toString();
        // Back to 0 so the new session's first log is numbered 1.
        sequence = 0;
    }
}
