/*
 * Awards point milestones once per device. The constructor builds a fixed ascending list of ten
 * thresholds. Each check reads the connected player's points. For every threshold reached whose
 * flag is still unset in the preferences, it sets that flag and posts an event carrying the
 * milestone's title to the session's event bus. When the session is not connected, or the
 * preferences are null, the check does nothing.
 */
package com.dorrefen.bk.model;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

import events.AchievementEvent;
import app.support.GameSession;

class AchievementTracker {

    private static class Achievement2 {
        private final int points;
        private final String title;

        Achievement2(final int points, final String title) {
            this.points = points;
            this.title = title;
        }
    }
    private final List<Achievement2> achievements;

    private final SharedPreferences preferences;

    AchievementTracker(@NonNull final Context context) {
        // The flags live in an app-private preferences file, keyed by each threshold's number
        // written as a string, so they survive restarts.
        preferences = context.getSharedPreferences("achievements-device", Context.MODE_PRIVATE);
        achievements = new ArrayList<>();
        achievements.add(new Achievement2(13, "13 points"));
        achievements.add(new Achievement2(16, "16 points"));
        achievements.add(new Achievement2(20, "20 points"));
        achievements.add(new Achievement2(50, "50 points"));
        achievements.add(new Achievement2(100, "100 points"));
        achievements.add(new Achievement2(250, "250 points"));
        achievements.add(new Achievement2(500, "500 points"));
        achievements.add(new Achievement2(1000, "1000 points"));
        achievements.add(new Achievement2(2500, "2500 points"));
        achievements.add(new Achievement2(5000, "5000 points"));
    }

    void checkAchievements(@NonNull final GameSession gameSession) {
        if (preferences != null && gameSession.session.isConnected()) {
            final int points = gameSession.session.getPlayer().getPoints();
            // The read-then-set of each flag runs under the tracker's lock, and apply updates the
            // in-memory preferences right away. Two overlapping checks therefore cannot both see a
            // flag as unset and post the same event twice.
            synchronized (this) {
                for (final Achievement2 achievement : achievements) {
                    final int achievementPoints = achievement.points;
                    // Each milestone is reported only once per device
                    if (points >= achievementPoints) {
                        // For example, with 60 points the thresholds 13, 16, 20 and 50 are
                        // reached. Only those whose key is still false get flagged and announced.
                        if (!preferences.getBoolean(String.valueOf(achievementPoints), false)) {
                            preferences.edit().putBoolean(String.valueOf(achievementPoints), true).apply();
                            gameSession.getEventBus().post(new AchievementEvent(achievement.title));
                        }
                    }
                }
            }
        }
    }

}
