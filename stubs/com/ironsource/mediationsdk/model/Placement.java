package com.ironsource.mediationsdk.model;

/** Stand-in for the IronSource mediation SDK (ad services are not rebuilt here): a named ad placement and the reward it grants. */
public class Placement {
    private final String placementName;
    private final int rewardAmount;

    public Placement(String placementName, int rewardAmount) {
        this.placementName = placementName;
        this.rewardAmount = rewardAmount;
    }

    public String getPlacementName() {
        return placementName;
    }

    public int getRewardAmount() {
        return rewardAmount;
    }
}
