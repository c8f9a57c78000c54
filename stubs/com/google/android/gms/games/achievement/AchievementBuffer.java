package com.google.android.gms.games.achievement;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/** Stand-in for Google Play Games achievements (play-services-games is not served, and game sign-in is not rebuilt here): the loaded achievements. */
public class AchievementBuffer implements Iterable<Achievement> {
    private final List<Achievement> achievements = new ArrayList<>();

    @Override
    public Iterator<Achievement> iterator() {
        return achievements.iterator();
    }

    /** Frees the loaded achievements; the buffer is empty afterwards. */
    public void release() {
        achievements.clear();
    }
}
