/*
 * Stand-in for com.twitter.sdk.android.core.SessionManager (Twitter Kit, not served here; the Twitter service is not reached).
 * Keeps the active session for the process.
 */
package com.twitter.sdk.android.core;

public class SessionManager<T> {
    private volatile T activeSession;

    public T getActiveSession() {
        return activeSession;
    }

    public void setActiveSession(T session) {
        activeSession = session;
    }

    public void clearActiveSession() {
        activeSession = null;
    }
}
