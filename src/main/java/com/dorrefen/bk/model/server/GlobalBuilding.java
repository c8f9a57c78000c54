/*
 * Models a global building level read from property-list data; toPlist writes its storage,
 * modifier, market-rate and event-shop fields back under the extractor's keys. initialize sets the
 * display name and buildingTypeId, and isValid stays false while buildingTypeId is still -1. The
 * type id comes from the building type's sound identifier, or is 0 when baseIdentifier names no
 * known type, so after initialize the marker is gone either way.
 */
package com.dorrefen.bk.model.server;

import android.util.SparseArray;
import android.util.SparseIntArray;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dorrefen.bk.ext.ResourceManager;
import com.dorrefen.bk.model.AbstractUpgradableBuildingModelObject;
import com.dorrefen.bk.model.GameSession2;

import app.errors.PlistConverter;

import galvodex.Extract;

import app.support.StringKeys;

public class GlobalBuilding extends AbstractUpgradableBuildingModelObject {

    /** Tells us which resource (resource value) is stored. */
    @Extract
    public int[] storeResourceArray = new int[0];
    @Extract
    public int storeAmount;
    @Extract
    public int[] modifierArray = new int[0];
    @Extract
    public SparseArray<SparseIntArray> marketRateDictionary = new SparseArray<>(0);

    private int buildingTypeId = -1;

    @Extract
    public int eventShopItems;

    /**
     * True when the building stores resources: it names at least one stored resource.
     */
    public boolean isStorage() {
        return storeResourceArray != null && storeResourceArray.length > 0;
    }

    /** Same as isStorage. */
    public boolean isStore() {
        return isStorage();
    }

    @Override
    public NSObject toPlist() {
        NSDictionary plist = (NSDictionary) super.toPlist();
        plist.put("storeAmount", NSObject.wrap(storeAmount));
        plist.put("storeResourceArray", NSObject.wrap(storeResourceArray));
        plist.put("modifierArray", NSObject.wrap(modifierArray));
        plist.put("marketRateDictionary", PlistConverter.toSparseArrayDictionary(marketRateDictionary));
        plist.put("eventShopItems", NSObject.wrap(eventShopItems));
        return plist;
    }

    @Override
    protected void initialize() {
        super.initialize();

        ResourceManager resourceManager = ResourceManager.getInstance();

        // When no string exists for "bk_server_global_building_" plus the base key, the name falls
        // back to the default building name.
        nameResId = resourceManager.getStringIdOrDefault("bk_server_global_building_" + getBaseKey(), StringKeys.defaultBuildingName);

        BuildingType buildingType = BuildingType.fromKey(baseIdentifier);
        this.buildingTypeId = buildingType != null ? resourceManager.getRawId(buildingType.getSoundIdentifier()) : 0;
    }

    public GlobalBuilding getPreviousLevel() {
        // Looks up the first id of getUpgradeToArray in the game state's globalBuildings. The cast
        // requires that entry to be a GlobalBuilding, and null comes back when hasNoUpgrades.
        return (!hasNoUpgrades()) ? (GlobalBuilding) GameSession2.getInstance().getGameState().globalBuildings.findById(getUpgradeToArray()[0]) : null;
    }

    @Override
    public boolean isValid() {
        return super.isValid() && buildingTypeId != -1;
    }


    public boolean hasStoreResources() {
        // Same test as isStorage.
        return storeResourceArray != null && storeResourceArray.length > 0;
    }
}
