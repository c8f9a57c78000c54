/*
 * Listener with two callbacks: one for a session's start, one for its end.
 */
package app.lifecycle;

public interface SessionListener {
    void onSessionStart();

    void onSessionEnd();
}
