/*
 * Holds the decoded body of one server report, which the generated
 * BkServerReportContent$$ModelExtractor fills under keys equal to the field names. The keyed party
 * maps and the modifier map start as empty SparseArrays, so they are non-null unless reassigned.
 * The SparseIntArray fields, the habitats and most other nested objects start null and stay null
 * when the report lacks their key. hasPartialConquestResources reads conquestResources after
 * extraction to judge whether either of two resource entries is only partly filled.
 */
package com.dorrefen.bk.model.server;

import android.util.SparseArray;
import android.util.SparseIntArray;

import com.dorrefen.common.model.BkDeviceDate;

import java.math.BigDecimal;
import java.util.Map;

import galvodex.Extract;

public class BkServerReportContent {
    @Extract
    public BkServerReportHabitat sourceHabitat;
    @Extract
    public BkServerReportHabitat destinationHabitat;
    @Extract
    public SparseArray<BkServerReportBattleParty> battlePartyDictionary = new SparseArray<>(0);
    @Extract
    public SparseArray<BkServerReportBattleParty> defenderUnitDictionary = new SparseArray<>(0);
    @Extract
    public SparseArray<BkServerReportBattleParty> ownOffenderUnitDictionary = new SparseArray<>(0);
    @Extract
    public SparseArray<BkServerReportBattleParty> ownDefenderUnitDictionary = new SparseArray<>(0);
    @Extract
    public BkServerReportBattleParty offenderUnitDictionary = new BkServerReportBattleParty();
    @Extract
    public SparseArray<BkServerReportBattleParty> foreignUnitDictionary = new SparseArray<>(0);
    @Extract
    public SparseArray<BkServerReportBattleParty> conquerorUnitDictionary = new SparseArray<>(0);
    @Extract
    public SparseArray<BigDecimal> specialAbilityModifierDictionary = new SparseArray<>(0);
    @Extract
    public BkServerReportHabitat[] expansionHabitats;
    @Extract
    public SparseIntArray buildings;
    @Extract
    public SparseIntArray unitDictionary;
    @Extract
    public SparseIntArray resourceDictionary;
    @Extract
    public SparseIntArray resourceProduction;
    @Extract
    public SparseIntArray unitProduction;
    @Extract
    public SparseIntArray lossDictionary;
    @Extract
    public boolean successful;
    @Extract
    public int copperAmount;
    @Extract
    public int transitType;
    @Extract
    public int missionId;
    @Extract
    public Integer battleType;
    @Extract
    public int knowledgeId;
    @Extract
    public int artifact;
    /**
     * The explicit null lets callers tell a report without this key apart from one that says
     * false.
     */
    @Extract
    public Boolean hasSurvivors = null;
    @Extract
    public Conqueror conqueror;
    @Extract
    public BkServerConquestResources conquestResources;
    @Extract
    public BkServerReportHero hero;
    @Extract
    public BkDeviceDate destinationETA;

    @Extract
    public int privateHabitatType;

    public static class Conqueror {
        @Extract
        public String nick;
        @Extract
        public int id;
        @Extract
        public int points;
    }

    /**
     * checks whether at least one of the conquest resource entries 6 and 8 is present,
     * but above zero and below its required amount
     */
    public boolean hasPartialConquestResources() {
        if (this.conquestResources == null || this.conquestResources.conquestResources == null) {
            return false;
        }
        Map<String, Integer> wood = this.conquestResources.conquestResources.get(String.valueOf(6));
        Map<String, Integer> stone = this.conquestResources.conquestResources.get(String.valueOf(8));

        // A missing entry gets -1 and its flag stays null. An existing entry that lacks "present"
        // or "required" throws NullPointerException when the Integer is unboxed.
        int presentWood = wood != null ? wood.get("present") : -1;
        int presentStone = stone != null ? stone.get("present") : -1;

        Boolean isConqueredFruit = null;
        Boolean isConqueredWood = null;
        if (wood != null) {
            // The flag is true only when present lies strictly between zero and the required
            // amount: present 3 with required 5 gives true, while present 0 or 5 gives false.
            isConqueredFruit = presentWood < wood.get("required") && presentWood > 0;
        }
        if (stone != null) {
            isConqueredWood = presentStone < stone.get("required") && presentStone > 0;
        }

        // The nested ternary reduces to true when any existing entry's flag is true, and false
        // when both entries are missing or neither flag is set. For example, entry 6 at 3 of 5
        // with entry 8 absent returns true.
        return isConqueredFruit != null && isConqueredWood != null
                ? isConqueredFruit || isConqueredWood
                : isConqueredWood != null ? isConqueredWood :
                isConqueredFruit != null ? isConqueredFruit : false;
    }
}
