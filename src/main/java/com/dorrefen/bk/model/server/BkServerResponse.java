/*
 * Holds one server reply after it has been read from a property-list tree. The parse method is the
 * only logic here: it passes the root node and an extraction context to GalvoDex and has it fill a
 * new instance. Scalar fields cover counters, IDs, dates, strings and arrays. The list fields
 * collect the repeated entries, with one typed list per entity kind.
 */
package com.dorrefen.bk.model.server;

import androidx.annotation.NonNull;

import com.dd.plist.NSObject;
import com.dorrefen.bk.engine.net.RequestResponse;
import com.dorrefen.bk.model.SkillList;
import com.dorrefen.common.model.BkDeviceDate;

import galvodex.Extract;
import galvodex.ExtractList;
import galvodex.GalvoDex;
import galvodex.ExtractModel;

import app.model.collections.AllianceBuffList;
import app.model.collections.BenefitList;
import app.model.collections.BuffList;
import app.model.collections.BuildingList;
import app.model.collections.GameOrderList;
import app.model.collections.GameResourceList;
import app.model.collections.GlobalBuildingForAllianceList;
import app.model.collections.GlobalBuildingList;
import app.model.collections.HeroesList;
import app.model.collections.HeroPieceList;
import app.model.collections.MissionList;
import app.model.collections.ModelItemList;
import app.model.collections.ModelTargetList;
import app.model.collections.ModifierList;
import app.model.collections.RegionBuildingList;
import app.model.collections.SortedObjectList;
import app.model.collections.SortedQueueList;
import app.model.collections.SortedUpgradeList;
import app.model.collections.SpecialAbilityList;
import app.model.collections.UnitList;

import artifacts.ArtifactList;
import artifacts.ArtifactPatternList;

import extraction.ExtractionContext;

/**
 * Response model filled by GalvoDex from a property-list tree; each annotated field is
 * populated from the matching key, and fields whose key is absent keep the initial value set here.
 */
@ExtractModel
public class BkServerResponse extends RequestResponse {

    /**
     * Uses the Boolean wrapper, so it starts null and stays null when the reply lacks this key,
     * whereas the primitive subscriptionModified falls back to false.
     */
    @Extract
    public Boolean advCluster;
    /**
     * The name attribute binds this field to the key "Data"; the other scalar fields here give no
     * name.
     */
    @Extract(name = "Data")
    public BkServerData data;
    /**
     * This counter and the other counters and IDs below start at -1 instead of Java's default 0,
     * so that a real 0 from the reply stays distinct from a value the reply never set.
     */
    @Extract
    public int unreadDiscussionCount = -1;
    @Extract
    public int unreadSystemMessageCount = -1;
    @Extract
    public int unreadRealDiscussionCount = -1;
    @Extract
    public int unreadReportCount = -1;
    @Extract
    public String responseTimestamp;
    @Extract
    public BkServerMap map;
    /**
     * Starts as an empty array so callers can read its length without a null check;
     * unreadThreadArray is set to null explicitly and omittedEntityArray is null by default, so
     * both need a null check before use.
     */
    @Extract
    public int[] habitatUnderAttackArray = new int[0];
    @Extract
    public String serverVersion;
    @Extract
    public String serverName;
    @Extract
    public String[] unreadThreadArray = null;
    @Extract
    public int maximumPurchasedGoldAmount = -1;
    @Extract
    public int lastRegionCycleID = -1;
    /**
     * Has no initializer, so it stays 0 when the key is missing, as do currentDataLag and
     * sessionTimeout (0.0); for these fields a missing key cannot be told apart from a real zero.
     */
    @Extract
    public int playerGoldAmount;

    @Extract
    public BkDeviceDate worldDawn;
    @Extract
    public BkDeviceDate worldDusk;
    @Extract
    public BkDeviceDate lastAllianceReportDate;
    @Extract
    public BkDeviceDate lastReadAllianceReportDate;
    @Extract
    public BkDeviceDate medalRankingPeriodStart;
    @Extract
    public BkDeviceDate medalRankingPeriodEnd;
    @Extract
    public BkDeviceDate nextMedalRankingTime;
    /**
     * The explicit null has the same effect as Java's default for an object field;
     * allowProvidingHelpAfter, activityPointsResetTime and guestAccountLifetimeEndDate below work
     * the same way.
     */
    @Extract
    public BkDeviceDate nextScheduledRewardDate = null;
    @Extract
    public int remainingScheduledRewardCount = -1;
    @Extract
    public BkDeviceDate nextUpdateDate;
    @Extract
    public DefaultValues defaultValues;
    //Defaulted primitives
    @Extract
    public boolean subscriptionModified = false;

    //failedBatchActions
    @Extract
    public BkServerEventFailedActionList trackableEventFailedBatchActions;

    @Extract
    public BkDeviceDate allowProvidingHelpAfter = null;
    @Extract
    public BkDeviceDate activityPointsResetTime = null;
    @Extract
    public String[] omittedEntityArray;
    @Extract
    public BkDeviceDate vacationStartDate;
    @Extract
    public BkDeviceDate guestAccountLifetimeEndDate = null;
    @Extract
    public BkDeviceDate nextCycleCalculationWindowStartTime;
    @Extract
    public BkDeviceDate nextCycleCalculationWindowEndTime;
    @Extract
    public BkDeviceDate lastRegionCycleRuntime;
    @Extract
    public int selectedPlayer = -1;
    @Extract
    public double sessionTimeout;
    @Extract
    public int currentDataLag;
    @Extract
    public BkDeviceDate extendedExpansionRadiusTimeout;

    // Lists
    @NonNull
    @ExtractList(name = "Building", type = Building.class)
    public BuildingList building = new BuildingList(0);

    /**
     * Every list field is marked NonNull and starts as an empty list created with capacity 0, so
     * code reading a reply can iterate any list even when its key was absent. Knowledge entries go
     * into a generic SortedObjectList rather than a dedicated list type.
     */
    @NonNull
    @ExtractList(name = "Knowledge", type = Knowledge.class)
    public SortedObjectList knowledge = new SortedObjectList(0);

    @NonNull
    @ExtractList(name = "Modifier", type = Modifier.class)
    public ModifierList modifier = new ModifierList(0);

    @NonNull
    @ExtractList(name = "Resource", type = GameResource.class)
    public GameResourceList resource = new GameResourceList(0);

    @NonNull
    @ExtractList(name = "Unit", type = Unit.class)
    public UnitList unit = new UnitList(0);

    @NonNull
    @ExtractList(name = "Mission", type = Mission.class)
    public MissionList mission = new MissionList(0);

    @NonNull
    @ExtractList(name = "Artifact", type = Artifact.class)
    public ArtifactList artifact = new ArtifactList(0);

    @NonNull
    @ExtractList(name = "ArtifactPattern", type = ArtifactPattern.class)
    public ArtifactPatternList artifactPattern = new ArtifactPatternList(0);

    @NonNull
    @ExtractList(name = "Buff", type = Buff.class)
    public BuffList buff = new BuffList(0);
    /**
     * The type attribute names the class built for each entry under the key, so "Upgrade" entries
     * become HabitatUpgrade objects held in a SortedUpgradeList.
     */
    @NonNull
    @ExtractList(name = "Upgrade", type = HabitatUpgrade.class)
    public SortedUpgradeList upgrade = new SortedUpgradeList(0);

    @NonNull
    @ExtractList(name = "SpecialAbility", type = SpecialAbility.class)
    public SpecialAbilityList specialAbility = new SpecialAbilityList(0);

    @NonNull
    @ExtractList(name = "GlobalBuilding", type = GlobalBuilding.class)
    public GlobalBuildingList globalBuilding = new GlobalBuildingList(0);
    @NonNull
    @ExtractList(name = "RegionBuilding", type = RegionBuilding.class)
    public RegionBuildingList regionBuilding = new RegionBuildingList(0);

    @NonNull
    @ExtractList(name = "GlobalBuildingForAlliance", type = AllianceBuilding.class)
    public GlobalBuildingForAllianceList globalBuildingForAlliance = new GlobalBuildingForAllianceList(0);

    /**
     * Region and PassPackage entries use the general ModelItemList and ModelTargetList types
     * rather than lists named after their elements.
     */
    @NonNull
    @ExtractList(name = "Region", type = BkRegion.class)
    public ModelItemList region = new ModelItemList(0);

    @NonNull
    @ExtractList(name = "PassPackage", type = PassPackage.class)
    public ModelTargetList passPackage = new ModelTargetList(0);

    /**
     * The key "Hero" comes from the name attribute, not from the field name heroes; likewise
     * "HeroPiece" fills heroesPieces, "Skill" fills skills and "GameOrder" fills gameOrders.
     */
    @NonNull
    @ExtractList(name = "Hero", type = Hero.class)
    public HeroesList heroes = new HeroesList(0);
    @NonNull
    @ExtractList(name = "HeroPiece", type = HeroPiece.class)
    public HeroPieceList heroesPieces = new HeroPieceList(0);
    @NonNull
    @ExtractList(name = "Skill", type = Skill.class)
    public SkillList skills = new SkillList(0);

    @NonNull
    @ExtractList(name = "GameOrder", type = GameOrder.class)
    public GameOrderList gameOrders = new GameOrderList(0);

    @NonNull
    @ExtractList(name = "Benefit", type = Benefit.class)
    public BenefitList benefits = new BenefitList(0);

    /**
     * TriggeredEffect entries go into a SortedQueueList, the only queue-style list among these
     * fields.
     */
    @NonNull
    @ExtractList(name = "TriggeredEffect", type = TriggeredEffect.class)
    public SortedQueueList triggeredEffects = new SortedQueueList(0);

    @NonNull
    @ExtractList(name = "AllianceBuff", type = AllianceBuff.class)
    public AllianceBuffList allianceBuff = new AllianceBuffList(0);

    /**
     * Creates a fresh response on every call, so no values carry over between replies. The context
     * is attached with with() before into() fills the new object, and parse returns whatever
     * into() yields.
     */
    public static BkServerResponse parse(NSObject rootNode, ExtractionContext context) {
        return GalvoDex.extractFrom(rootNode).with(context).into(new BkServerResponse());
    }
}
