package com.dorrefen.bk.model.habitat;

import com.dorrefen.bk.ext.exceptions.UpdateAbleBkServerObjectException;
import com.dorrefen.bk.model.GameSession2;
import com.dorrefen.bk.model.server.BkServerBuildingUpgrade;
import com.dorrefen.bk.model.server.BkServerOrder;
import com.dorrefen.bk.model.server.Building;

/**
 * Building queue entry: the upgrade of a building to the building (level) with the target key.
 */
public class UpgradableBuildingOrder extends BuildingUpgrade {
    private int buildingTargetId;

    @Override
    public void updateFromServer(BkServerOrder serverOrder) {
        super.updateFromServer(serverOrder);
        if (!(serverOrder instanceof BkServerBuildingUpgrade)) {
            throw new UpdateAbleBkServerObjectException("BuildingUpgrade", serverOrder);
        }
        this.buildingTargetId = ((BkServerBuildingUpgrade) serverOrder).buildingTargetID;
    }

    /**
     * Orders are kept by their order id.
     */
    public String getKey() {
        return getOrderId();
    }

    /**
     * The primary key of the building this order builds.
     */
    @Override
    public int getTypeId() {
        return buildingTargetId;
    }

    public int getModelKey() {
        return buildingTargetId;
    }

    /**
     * The building this order builds, from the game model; null when the model does not hold it.
     */
    public Building getBuilding() {
        return (Building) GameSession2.getInstance().getGameState().buildingList.findById(buildingTargetId);
    }

    public int getLevel() {
        Building building = getBuilding();
        return building != null ? building.getLevel() : 0;
    }

    /**
     * The group (base key) of the building, shared by all its levels.
     */
    public int getBuildingGroupKey() {
        Building building = getBuilding();
        return building != null ? building.getBaseKey() : 0;
    }

    /**
     * An order can be followed by another one when its building has a further level.
     */
    public boolean canBeUpgraded(BuildingList queue) {
        Building building = getBuilding();
        return building != null && !building.hasNoUpgrades();
    }
}
