/*
 * Server-side state of one habitat: position, owner, resources, dated timers and many id or string
 * arrays, filled by the matching extractor. Before extraction, integer fields start at 0 or -1 and
 * most arrays at null.
 */
package com.dorrefen.bk.model.server;

import android.util.SparseArray;

import com.dorrefen.common.model.BkDeviceDate;

import galvodex.Extract;

public class BkServerHabitat {
    @Extract
    public int id = 0;

    @Extract
    public int mapX = 0;

    @Extract
    public int mapY = 0;

    /**
     * Starts at -1, as do player, regionId, transitCount, habitatType, publicHabitatType and
     * restockResourcesCooldown. By contrast, id, mapX, mapY, relationship, blinkStatus and
     * allianceId start at 0.
     */
    @Extract
    public int points = -1;

    @Extract
    public String name;

    @Extract
    public int player = -1;

    @Extract
    public int regionId = -1;

    @Extract
    public BkDeviceDate creationDate;

    @Extract
    public BkDeviceDate nextNpcUpgradeDate;

    /**
     * Keys are integer ids parsed from the dictionary's string keys; the field stays null until a
     * resource dictionary is extracted.
     */
    @Extract
    public SparseArray<BkServerResource> habitatResourceDictionary;

    @Extract
    public String[] habitatMissionArray;

    /**
     * The only array here that starts out empty, so hasBuildingKeys returns false rather than
     * failing before extraction.
     */
    @Extract
    public int[] habitatBuildingKeyArray = {};

    @Extract
    public int relationship = 0;

    @Extract
    public int blinkStatus = 0;

    @Extract
    public int allianceId = 0;

    @Extract
    public String[] habitatUnitOrderArray;

    @Extract
    public String[] habitatTransitArray;

    @Extract
    public String[] habitatKnowledgeOrderArray;

    @Extract
    public String[] habitatBuildingUpgradeArray;

    @Extract
    public BkDeviceDate nextBattleDate;

    @Extract
    public int transitCount = -1;

    @Extract
    public String[] localHabitatUnitArray;

    @Extract
    public String[] remoteHabitatUnitArray;

    @Extract
    public BkDeviceDate noobProtectionEndDate;

    @Extract
    public BkDeviceDate nextLegalRestockDate;

    @Extract
    public String[] habitatBuffArray;

    @Extract
    public BkDeviceDate nextTransitArrivalDate;

    @Extract
    public BkDeviceDate nextAttackDate;

    @Extract
    public int[] fortressExpansionArray;

    @Extract
    public String[] habitatUpgradeOrderArray;

    @Extract
    public int[] habitatKnowledgeIdArray;

    @Extract
    public int habitatType = -1;

    @Extract
    public int publicHabitatType = -1;

    @Extract
    public int restockResourcesCooldown = -1;

    @Extract
    public BkDeviceDate hireArchitectOfferExpirationDate;

    @Extract
    public BkDeviceDate hireUpgradeArchitectOfferExpirationDate;

    @Extract
    public BkDeviceDate heroProtectionEndDate;

    @Extract
    public boolean isAggressor;

    /**
     * False for both a null and an empty array, and true once at least one key is present.
     */
    public boolean hasBuildingKeys() {
        return habitatBuildingKeyArray != null && habitatBuildingKeyArray.length > 0;
    }
}
