/*
 * Checks whether a building upgrade may be finished for free and narrows building lists down to
 * one building type. Building definitions come from the game state's building list, held by the
 * GameSession2 singleton, looked up by id and cast to Building or
 * AbstractUpgradableBuildingModelObject. canUpgradeWith and filterRunningUpgrades implement the
 * BuildingUpgradeModel hooks by casting the MissionListBase they receive to BuildingList and
 * delegating to canFinishForFree and createUpgradeFor.
 */
package com.dorrefen.bk.model.habitat;

import com.dorrefen.bk.model.AbstractUpgradableBuildingModelObject;
import com.dorrefen.bk.model.BuildingUpgradeModel;
import com.dorrefen.bk.model.GameSession2;
import com.dorrefen.bk.model.Player2;
import com.dorrefen.bk.model.server.Building;
import com.dorrefen.bk.model.server.DefaultValues;
import com.dorrefen.common.model.BkDeviceDate;

import java.util.concurrent.TimeUnit;

public class BuildingUpgrade extends BuildingUpgradeModel {
    public Building getBuilding() {
        // The lookup key is this upgrade's type id; the cast throws ClassCastException if the
        // entry under that id is not a Building.
        return (Building) GameSession2.getInstance().getGameState().buildingList.findById(getTypeId());
    }

    @Override
    public int computeMaxLevel() {
        return getBuilding().buildSpeedupCost;
    }

    public boolean canFinishForFree(final BuildingList buildingList, final DefaultValues defaultValues, final Player2 player) {
        Building building = (Building) GameSession2.getInstance().getGameState().buildingList.findById(getBuildingTargetId());
        // The blocked check runs only when a list was passed and the target building resolves;
        // otherwise the upgrade counts as not blocked.
        boolean isUpgradeBlocked = buildingList != null && building != null ? isUpgradeBlocked(buildingList) : false;
        // All five conditions must hold, and a null defaultValues yields false. Example:
        // freeFinishBelowUpgradeTime 300 becomes 300000 ms, so an upgrade with 240000 ms left
        // passes the time test and one with 301000 ms fails it.
        return defaultValues != null
               && defaultValues.featureFreeFinish
               && getRemainingTime() <= TimeUnit.SECONDS.toMillis(defaultValues.freeFinishBelowUpgradeTime)
               && !isUpgradeBlocked
               && player.getFreeFinishBuildingCount() <= defaultValues.freeFinishUpgradeLimit
               && (player.getFreeFinishBuildingCooldown() == null || BkDeviceDate.now().after(player.getFreeFinishBuildingCooldown()));
    }

    @Override
    public boolean canUpgradeWith(final MissionListBase missionList, final DefaultValues defaultValues, final Player2 player) {
        // The cast assumes the caller passes a BuildingList; any other MissionListBase subclass
        // throws ClassCastException.
        return canFinishForFree((BuildingList) missionList, defaultValues, player);
    }

    @Override
    public MissionListBase filterRunningUpgrades (AbstractUpgradableBuildingModelObject building, final MissionListBase missionList) {
        return createUpgradeFor(building,(BuildingList) missionList);
    }

    public BuildingList createUpgradeFor(final AbstractUpgradableBuildingModelObject building, final BuildingList buildingList) {
        // A null building yields a new BuildingList built with 0 instead of a filtered list, so
        // callers get a list rather than null.
        return building != null ? buildingList.filterByBuildingType(building) : new BuildingList(0);
    }

    @Override
    public AbstractUpgradableBuildingModelObject findBuildingModel(final int buildingTypeId) {
        return (AbstractUpgradableBuildingModelObject) GameSession2.getInstance().getGameState().buildingList.findById(buildingTypeId);
    }
}
