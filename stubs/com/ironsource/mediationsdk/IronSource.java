package com.ironsource.mediationsdk;

import android.content.Context;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.LevelPlayRewardedVideoListener;

import java.util.Map;

/** Stand-in for the IronSource mediation SDK (ad services are not rebuilt here). No ad is ever available, and asking to show one reports that none could be shown. */
public final class IronSource {
    private static LevelPlayRewardedVideoListener rewardedVideoListener;

    private IronSource() {
    }

    public static void init(Context context, String appKey) {
    }

    public static void setUserId(String userId) {
    }

    public static void setLevelPlayRewardedVideoListener(LevelPlayRewardedVideoListener listener) {
        rewardedVideoListener = listener;
    }

    public static void removeRewardedVideoListener() {
        rewardedVideoListener = null;
    }

    public static void setRewardedVideoServerParameters(Map<String, String> parameters) {
    }

    public static boolean isRewardedVideoAvailable() {
        return false;
    }

    public static void showRewardedVideo() {
        if (rewardedVideoListener != null) {
            rewardedVideoListener.onAdShowFailed(new IronSourceError(509, "No ads to show"), null);
        }
    }

    public static Placement getRewardedVideoPlacementInfo(String placementName) {
        return new Placement(placementName, 0);
    }
}
