/*
 * Holds the player state the server sends, one public field per dictionary key, each marked with
 * @Extract so the generated BkServerPlayer$$ModelExtractor fills it after the RequestResponse
 * part. The initial values matter because the extractor is handed each field's current value. Many
 * int fields start at -1 to mark a value not yet received, and hasGold tests that mark for gold.
 * Others start at 0, false, null or an empty array, so an absent key reads differently from field
 * to field.
 */
package com.dorrefen.bk.model.server;

import android.util.SparseArray;
import android.util.SparseIntArray;

import com.dorrefen.bk.engine.net.RequestResponse;
import com.dorrefen.common.model.BkDeviceDate;

import galvodex.Extract;

/** The server version of a player. */
public class BkServerPlayer extends RequestResponse
{
	@Extract
	public String nick;
	@Extract
	public BkDeviceDate lastReadForumDate;
	@Extract
	public BkDeviceDate lastReadReportDate;
	@Extract
	public SparseIntArray conquestPointDictionary;
	@Extract
	public SparseArray<SparseIntArray> conquestResourceDictionary;
	@Extract
	public int[] availableMissionsArray;
	/**
	 * -1 separates "not received" from a real count of zero hours.
	 */
	@Extract
	public int remainingVacationHours = -1;
	/**
	 * hasGold treats exactly -1 as "no gold value", so this initial value must stay -1 for that
	 * check to work.
	 */
	@Extract
	public int gold = -1;
	/**
	 * Starts at 0 rather than -1, so when no value has arrived this reads as zero points, not as
	 * missing.
	 */
	@Extract
	public int points = 0;
	@Extract
	public int alliancePermission = -1;
	@Extract
	public int rank = -1;

	@Extract
	public SparseArray<SparseIntArray> conquerResourceAmountForTypeDictionary;
	@Extract
	public int conquestPoints = -1;

	/**
	 * No initializer, so the id is 0 until a value arrives.
	 */
	@Extract
	public int id;
	@Extract
	public boolean isOnVacation = false;
	/**
	 * Boxed Integer, so null can mean the value never arrived.
	 */
	@Extract
	public Integer reportSetup;
	@Extract
	public int alliance = -1;
	@Extract
	public BkDeviceDate vacationStartDate;
	@Extract
	public BkDeviceDate attackProtectionEndDate = null;
	@Extract
	public BkDeviceDate attackProtectionCooldownEndDate = null;
	@Extract
	public int numberOfFreeAttackProtectionsUsed;
	@Extract
	public int[] habitatArray;
	@Extract
	public String[] playerBuildingArray;
	@Extract
	public String[] playerSubscriptionArray;
	@Extract
	public int[] allianceInvitationArray;
	@Extract
	public int[] allianceApplicationArray;
	@Extract
	public String[] unexpiredPlayerArtifactArray;
	@Extract
	public SparseArray<BkDeviceDate> nextLegalFreeHabitatPurchaseDateDictionary;
	@Extract
	public String[] trackingEventArray;
	@Extract
	public String[] pendingEventArray;
	/**
	 * Unlike most array fields here, this starts non-empty, and the array is replaced only when a
	 * value arrives.
	 */
	@Extract
	public int[] welveRaDiplomacyFilterArray = new int[] { 5, 3, 2, 1 };
	@Extract
	public int welveRaRequiredUnitAmountOffset = 0;
	@Extract
	public boolean usedRelocateHabitat = false;

	@Extract
	public boolean allianceHelpEligible = false;

	/**
	 * Starts as an empty array rather than null, unlike most other array fields in this class.
	 */
	@Extract
	public String[] playerBuildingUpgradeArray = new String[0];

	@Extract
	public int freeFinishBuildingCount = 0;

	@Extract
	public BkDeviceDate freeFinishBuildingCooldown = null;

	@Extract
	public int allianceTreasuryDepositCounter = 0;

	@Extract
	public String[] allianceMedalDataArray = new String[0];

	@Extract
	public int allianceMedalCount = 0;

	@Extract
	public String descriptionText = null;

	@Extract
	public int allianceMedalCountWeekly = 0;

	@Extract
	public BkDeviceDate remainingVacationHoursResetDate;

	@Extract
	public BkDeviceDate nextHabitatRelocationTime;

	@Extract
	public BkDeviceDate nextDailyRewardDropClaimDate;

	@Extract
	public int spentAllianceMedalCount = -1;

	@Extract
	public BkDeviceDate abandonHabitatCooldown = null;

	@Extract
	public BkDeviceDate allianceJoinDate = null;

	@Extract
	public BkDeviceDate activityGiftCooldown = null;

	@Extract
	public int[] playerHeroArray = null;

	@Extract
	public BkDeviceDate nextGemstoneDropDate = null;

	@Extract
	public int activityPoints = -1;

	@Extract
	public int settingsVersion = -1;

	@Extract
	public int vaultFillState = -1;

	@Extract
	public int vaultFillTarget = -1;

	@Extract
	public int habitatCountWeighted = -1;

	@Extract
	public BkDeviceDate creationDate = null;

	/**
	 * True once gold holds anything but -1; for example, a received gold of 0 gives true, while
	 * the untouched initial -1 gives false.
	 */
	public boolean hasGold() {
		return gold != -1;
	}
}
