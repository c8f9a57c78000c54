package com.google.android.gms.games.achievement;

/** Stand-in for Google Play Games achievements (play-services-games is not served, and game sign-in is not rebuilt here): one achievement and its state (0 unlocked, 1 revealed, 2 hidden). */
public class Achievement {
    private final int state;

    public Achievement(int state) {
        this.state = state;
    }

    public int getState() {
        return state;
    }
}
