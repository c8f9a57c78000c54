package com.dorrefen.bk.ext;

/**
 * The session's running state as the screens see it: the last error message, and pausing while
 * the app is in the background.
 */
public interface PreferenceAccess {

    String getErrorMessage();

    void setPaused(boolean pause);
}
