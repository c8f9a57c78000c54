/*
 * Achievement event model whose public fields are filled from property-list data by the matching
 * model extractor, keyed by field name.
 */
package com.dorrefen.bk.achievement;

import galvodex.Extract;

import app.achievements.AchievementEvent;

public class BkGameAchievementEvent implements AchievementEvent {

    @Extract public String achievementId;
    @Extract public String name;
    @Extract public String keyPath;
    @Extract public String predicate;
    @Extract public boolean isCompleted;
    @Extract public float percentage;
    @Extract public int resourceId;
    @Extract public String googleCode;

    @Override
    public String getId() {
        // The identifier reported through AchievementEvent is googleCode, not achievementId.
        return googleCode;
    }

    @Override
    public boolean isValid() {
        // An event counts as valid only once isCompleted is true; percentage plays no part in it.
        return isCompleted;
    }

    @Override
    public String toString() {
        return "BkGameAchievementEvent{" +
                "achievementId='" + achievementId + '\'' +
                ", name='" + name + '\'' +
                ", keyPath='" + keyPath + '\'' +
                ", predicate='" + predicate + '\'' +
                ", isCompleted=" + isCompleted +
                ", percentage=" + percentage +
                ", resourceId=" + resourceId +
                ", googleCode='" + googleCode + '\'' +
                '}';
    }
}
