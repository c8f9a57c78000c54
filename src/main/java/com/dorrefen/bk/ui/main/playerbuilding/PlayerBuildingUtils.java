/*
 * Static helpers that join a player's buildings and subscriptions with the game's global
 * definitions. Buildings are matched by buildingID through GlobalBuildingList.findById, and
 * subscriptions by identifier through ModelTargetList.findByIdentifier; entries with no match are
 * skipped. The resource helpers read the global building list from the GameSession2 singleton's
 * current game state rather than taking it as a parameter.
 */
package com.dorrefen.bk.ui.main.playerbuilding;

import android.util.Pair;

import app.model.collections.GlobalBuildingList;
import app.model.collections.ModelTargetList;

import com.dorrefen.bk.model.GameSession2;
import com.dorrefen.bk.model.habitat.Resource;
import com.dorrefen.bk.model.server.GlobalBuilding;
import com.dorrefen.bk.model.server.PassPackage;
import com.dorrefen.bk.model.server.PlayerBuilding;
import com.dorrefen.bk.model.server.PlayerSubscription;
import com.dorrefen.bk.util.collections.ArrayUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class PlayerBuildingUtils {
    /**
     * Returns the global definition of the earliest player building, in list order, that has one.
     * An empty list or no match gives null, and a null list throws NullPointerException.
     */
    public static GlobalBuilding findFirstGlobalBuilding(List<PlayerBuilding> buildings,
                                                         GlobalBuildingList globalBuildingList){
        for (PlayerBuilding building: buildings) {
            GlobalBuilding candidate = (GlobalBuilding) globalBuildingList.findById(building.buildingID);
            if (candidate != null) return candidate;
        }
        return null;
    }

    // The amount comes from the last building holding the resource; capacity sums all storage buildings for it.
    public static Resource sumStoredResources(List<PlayerBuilding> playerBuildings,
                                              int resourceType) {
        // Both values start at zero, so when no building matches, the result has amount and
        // capacity 0. A null list skips the loop entirely.
        int likelyStored = 0, storageCapacity = 0;
        GlobalBuildingList globalBuildings = GameSession2.getInstance().getGameState().globalBuildings;
        if (playerBuildings != null) {
            for (PlayerBuilding building : playerBuildings) {
                if (building.isBuildingOfResourceType(resourceType)) {
                    likelyStored = building.getAmountForResource(resourceType);
                }
                GlobalBuilding global = (GlobalBuilding) globalBuildings.findById(building.buildingID);
                // Only storage buildings whose store array lists the type add capacity: two such
                // buildings with storeAmount 500 and 300 give 800.
                if (global != null && global.isStorage()
                        && ArrayUtils.contains(global.storeResourceArray, resourceType)) {
                    storageCapacity += global.storeAmount;
                }
            }
        }
        return new Resource().init(resourceType, likelyStored, storageCapacity, 0);
    }

    /**
     * Unlike the other resource helpers, this stops at the first matching building and returns its
     * getAmountForResource value. A null list or no match gives 0.
     */
    public static int getBuildingLevel(List<PlayerBuilding> playerBuildings, int resourceType) {
        if (playerBuildings == null) return 0;
        int likelyLevel = 0;
        for (PlayerBuilding building : playerBuildings) {
            if (building.isBuildingOfResourceType(resourceType)) {
                likelyLevel = building.getAmountForResource(resourceType);
                break;
            }
        }
        return likelyLevel;
    }

    /**
     * Same walk as sumStoredResources, but returns a Pair instead of a Resource: first the last
     * matching building's getAmountForResource value, then the summed storeAmount.
     */
    public static Pair<Integer, Integer> getLevelAndStorage(List<PlayerBuilding> playerBuildings,
                                                            int resourceType) {
        int likelyLevel = 0, storageCapacity = 0;
        GlobalBuildingList globalBuildings = GameSession2.getInstance().getGameState().globalBuildings;
        if (playerBuildings != null) {
            for (PlayerBuilding playerBuilding : playerBuildings) {
                if (playerBuilding.isBuildingOfResourceType(resourceType)) {
                    likelyLevel = playerBuilding.getAmountForResource(resourceType);
                }
                GlobalBuilding global = (GlobalBuilding) globalBuildings.findById(playerBuilding.buildingID);
                if (global != null && global.isStorage()
                        && ArrayUtils.contains(global.storeResourceArray, resourceType)) {
                    storageCapacity += global.storeAmount;
                }
            }
        }
        return new Pair<>(likelyLevel, storageCapacity);
    }

    public static GlobalBuildingList collectGlobalBuildings(List<PlayerBuilding> playerBuildings,
                                                            GlobalBuildingList globals) {
        // Matches are added in player building order and unmatched ids are dropped. A null
        // playerBuildings throws NullPointerException.
        GlobalBuildingList globalBuildings = new GlobalBuildingList(0);
        for(PlayerBuilding building : playerBuildings) {
            GlobalBuilding global = (GlobalBuilding) globals.findById(building.buildingID);
            if (global != null) {
                globalBuildings.addObject(global);
            }
        }
        return globalBuildings;
    }

    public static ModelTargetList collectPassPackages(List<PlayerSubscription> allSubscriptions,
                                                      ModelTargetList allPasses) {
        ModelTargetList subscriptions = new ModelTargetList(0);
        // Each subscription's identifier is looked up in allPasses, and the packages found are
        // added in subscription order.
        for (PlayerSubscription subscription : allSubscriptions) {
            PassPackage pass = (PassPackage) allPasses.findByIdentifier(subscription.getSubscriptionIdentifier());
            if (pass != null)
                subscriptions.addObject(pass);
        }
        return subscriptions;
    }

    /**
     * The game model's current definition of each owned global building (same ID); buildings the
     * model does not hold are dropped.
     */
    public static List<GlobalBuilding> getUpgradedGlobalBuildingsList(List<GlobalBuilding> owned,
                                                                      GlobalBuildingList all) {
        List<GlobalBuilding> upgraded = new ArrayList<>();
        for (GlobalBuilding building : owned) {
            // Lookup is by the owned object's id, so the returned entries are the objects found in
            // all, not the ones passed in.
            GlobalBuilding current = (GlobalBuilding) all.findById(building.getId());
            if (current != null) upgraded.add(current);
        }
        return upgraded;
    }

    /**
     * The game model's current definition of each owned pass package (same identifier); packages
     * the model does not hold are dropped.
     */
    public static List<PassPackage> getUpgradedPassPackageList(List<PassPackage> owned, ModelTargetList all) {
        List<PassPackage> upgraded = new ArrayList<>();
        for (PassPackage pass : owned) {
            // Matches on the package's identifier field, whereas collectPassPackages matches on
            // the subscription's getSubscriptionIdentifier.
            PassPackage current = (PassPackage) all.findByIdentifier(pass.identifier);
            if (current != null) upgraded.add(current);
        }
        return upgraded;
    }
}
