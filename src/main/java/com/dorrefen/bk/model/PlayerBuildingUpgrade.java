package com.dorrefen.bk.model;

import com.dorrefen.bk.model.habitat.MissionListBase;
import com.dorrefen.bk.model.server.GlobalBuilding;
import com.dorrefen.common.model.BkDeviceDate;

/**
 * Building upgrade for the player. Its building is resolved against the shared GameSession2 game
 * state.
 */
public class PlayerBuildingUpgrade extends BuildingUpgradeModel {

    @Override
    public MissionListBase filterRunningUpgrades(AbstractUpgradableBuildingModelObject object, MissionListBase upgrades) {
        // The cast requires a PlayerBuildingUpgradeList; any other MissionListBase throws
        // ClassCastException.
        return this.filterMatching(object, (PlayerBuildingUpgradeList) upgrades);
    }

    @Override
    public AbstractUpgradableBuildingModelObject findBuildingModel(int id) {
        // Reads whatever GameModel is current, so after resetGameState this resolves against the
        // new model.
        return (AbstractUpgradableBuildingModelObject) GameSession2.getInstance().getGameState().buildingList.findById(id);
    }

    @Override
    public int computeMaxLevel() {
        // Needs setBuilding first; with no building attached this throws NullPointerException.
        return this.getBuilding().buildSpeedupCost;
    }

    private GlobalBuilding building;

    public PlayerBuildingUpgrade() {
    }

    public PlayerBuildingUpgradeList filterMatching(AbstractUpgradableBuildingModelObject object, PlayerBuildingUpgradeList upgrades) {
        // A null object yields an empty list, not every upgrade.
        if (object != null) {
            return upgrades.filterByType(object);
        } else {
            return new PlayerBuildingUpgradeList(0);
        }
    }

    public GlobalBuilding getBuilding() {
        return this.building;
    }

    public void setBuilding(GlobalBuilding building) {
        this.building = building;
    }

    /** Id of the building this upgrade builds (its type id). */
    public int getBuildingId() {
        return getTypeId();
    }

    /** When the upgrade completes; see getCompleteDate. */
    public BkDeviceDate getCompletionDate() {
        return getCompleteDate();
    }

    /** Id of the building level the upgrade leads to; see getBuildingTargetId. */
    public int getUpgradedBuildingId() {
        return getBuildingTargetId();
    }

    /** The upgrade is the one being built now (first of the running list) and has time left. */
    public boolean canSpeedUp(PlayerBuildingUpgradeList runningUpgrades) {
        return runningUpgrades != null && runningUpgrades.first() == this && getRemainingTime() > 0;
    }

    /** A queued upgrade that has not started: more time is left than its own duration. */
    public boolean canCancel() {
        return getRemainingTime() > java.util.concurrent.TimeUnit.SECONDS.toMillis(getDurationInSeconds());
    }
}
