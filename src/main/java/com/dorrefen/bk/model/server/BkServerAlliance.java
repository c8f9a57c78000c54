/*
 * Holds one alliance as read from the server, and each annotated field is filled by
 * BkServerAlliance$$ModelExtractor under a dictionary key of the same name. Two queries work over
 * that state. hasDetails treats the -1 initial value of countForumThreads, and null arrays, as the
 * sign that the detail fields are still unfilled.
 */
package com.dorrefen.bk.model.server;

import android.util.SparseIntArray;

import com.dorrefen.bk.util.collections.ArrayUtils;

import galvodex.Extract;

public class BkServerAlliance {
    /**
     * The counters start at -1. hasDetails depends on countForumThreads staying negative until a
     * real value replaces it.
     */
    @Extract public int rankAverage = -1;
    @Extract public int points = -1;
    @Extract public int pointsAverage = -1;
    @Extract public int id = -1;
    @Extract public int rank = -1;
    @Extract public int countForumThreads = -1;
    @Extract public int[] treasuryReportArray;
    @Extract public String[] allianceReportArray;
    @Extract public String name;
    @Extract public String[] diplomacyToArray;
    @Extract public int[] playerArray;
    @Extract public int[] invitedPlayerArray;
    @Extract public int[] applicantArray;
    @Extract public String descriptionText;
    /**
     * These reservation settings start at fixed positive values, not the -1 used by the counters
     * above.
     */
    @Extract public int settingDurationOfPlayerHabitatReservation = 14;
    @Extract public int settingNumberOfPlayerHabitatReservation = 2;
    @Extract public int[] habitatReservationArray;
    @Extract public int[] sharedHabitatReservationArray;
    /**
     * This map starts empty rather than null, so callers can query it before any extraction.
     */
    @Extract public SparseIntArray habitatCountByTypeDictionary = new SparseIntArray();
    @Extract public String[] allianceSharingSourceArray;
    @Extract public String[] allianceSharingDestinationArray;
    @Extract public int[] postedClashBattleHabitatPrimaryKeysArray;
    @Extract public String[] postedClashTransitPrimaryKeysArray;
    @Extract public String[] postedClashWelveRaPrimaryKeysArray;
    @Extract public int numberOfPlayersInAllianceHelp = 0;
    @Extract public int[] ownedRegionArray;
    @Extract public int[] leaderArray;
    @Extract public String[] regionBuildingUpgradeArray;
    @Extract public String[] allianceBuildingArray;
    @Extract public String[] allianceBuildingUpgradeArray;
    @Extract public String[] regionCountryArray;
    @Extract public String[] allianceModifierArray;
    @Extract public int topTournamentPlacementCount;
    @Extract public int[] donationGoals;

    public boolean hasPlayer(int playerId) {
        // A null player list returns false without calling ArrayUtils, so hasPlayer(7) on a fresh
        // instance is false.
        return playerArray != null && ArrayUtils.contains(playerArray, playerId);
    }

    /**
     * This checks if the details of an alliance are already set.
     *
     * @return - if the details of alliance are already set
     */
    public boolean hasDetails() {
        // Any one of the four signals is enough. For example, countForumThreads of 0 with all
        // three arrays null gives true, while a fresh instance with -1 and nulls gives false.
        return countForumThreads >= 0 || invitedPlayerArray != null || allianceReportArray != null || diplomacyToArray != null;
    }
}
