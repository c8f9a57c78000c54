package com.dorrefen.bk.ext;

/**
 * Whether the player allows user tracking; the game screen keeps it in step with the player's
 * setting.
 */
public class UserTracker {

    private boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
