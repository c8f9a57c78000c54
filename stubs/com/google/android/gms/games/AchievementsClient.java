package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Stand-in for Google Play Games achievements (play-services-games is not served, and game sign-in is not rebuilt here). No games server is reached: unlocking does nothing, and loading or showing achievements
 * fails with SIGN_IN_REQUIRED.
 */
public class AchievementsClient {
    AchievementsClient() {
    }

    public void unlock(String achievementId) {
    }

    public Task<AnnotatedData<AchievementBuffer>> load(boolean forceReload) {
        return Tasks.forException(signInRequired());
    }

    public Task<Intent> getAchievementsIntent() {
        return Tasks.forException(signInRequired());
    }

    private static ApiException signInRequired() {
        return new ApiException(new Status(CommonStatusCodes.SIGN_IN_REQUIRED));
    }
}
