/*
 * Holds the configuration a game server sends to the client for one world: feature switches,
 * limits, costs and lookup tables keyed by habitat type id. Each field marked @Extract is filled
 * by the galvodex extraction mechanism, under its own name or under the name given in the
 * annotation. The field initializers are the values present before that happens. When extraction
 * completes, the onFinishedExtracting callback sets a flag that isExtractionFinished reports. The
 * query methods read these fields with their own fallbacks for absent or zero entries, and
 * copyFrom and applyWorldsResponse carry the same three flags over from another instance or from a
 * worlds response.
 */
package com.dorrefen.bk.model.server;

import android.util.SparseArray;
import android.util.SparseIntArray;

import com.dorrefen.bk.model.habitat.PublicHabitat.Type;

import java.util.Map;

import galvodex.Extract;
import galvodex.external.IOnExtractionFinishListener;

/**
 * Implements the extraction listener so that onFinishedExtracting can mark when every annotated
 * field has been filled; callers can test isExtractionFinished before trusting the values.
 */
public class DefaultValues implements IOnExtractionFinishListener {

	/**
	 * Maps a habitat type id to a purchase price and is read by getFreeHabitatPurchasePrice. A
	 * type with no entry reads as 0, because SparseIntArray.get returns 0 for a missing key.
	 */
	@Extract
	SparseIntArray freeHabitatPurchasePriceDictionary = new SparseIntArray();

	@Extract
	protected boolean featureStatisticsWebView = false;

	@Extract
	boolean memcachedEnabled = false;

	@Extract
	boolean useArtifacts = false;

	@Extract
	float artifactOccurenceEpic = 0f;

	@Extract
	float artifactOccurenceUltraRare = 0f;

	@Extract
	float artifactOccurenceRare = 0f;

	@Extract
	float artifactOccurenceUncommon = 0f;

	@Extract
	float artifactOccurenceCommon = 0f;

	@Extract
	int artifactDeleteAfterSecondsOfExpire = 0;

	@Extract
	int artifactCooldownSeconds = 0;

	@Extract
	public int spyAttackSecondsPerField = 0;

	/**
	 * Has no initializer, so getNewbieProtectionDays returns 0 until a value is extracted.
	 */
	@Extract
	int newbieProtectionDays;

	/** How many days after its creation a player stays under newbie protection. */
	public int getNewbieProtectionDays() {
		return newbieProtectionDays;
	}

	@Extract
	public int vacationDelayHours = 0;

	@Extract
	public int minimumVacationHours = 0;

	@Extract
	public int unitsForReturningSpy = 0;

	@Extract
	public float speedUpReturningUnitsUnit = 0;

	/**
	 * Pairs with restockingResourcesCostPerUnit: isRestockingResourcesEnabled needs both to be
	 * above zero, so leaving either unset at its default of 0 turns restocking off.
	 */
	@Extract
	float restockingResourcesUnit;

	@Extract
	float restockingResourcesCostPerUnit;

	@Extract
	boolean transportNobleMetal = false;

	@Extract
	SparseIntArray freeHabitatPurchaseCooldownHoursDictionary = new SparseIntArray();

	/**
	 * The reservation count limit and the minimum and maximum duration in days start at 3, 3 and 5
	 * until the server overrides them.
	 */
	@Extract
	int maxNumberOfPlayerHabitatReservation = 3;

	@Extract
	int minDayDurationOfPlayerHabitatReservation = 3;

	@Extract
	int maxDayDurationOfPlayerHabitatReservation = 5;

	@Extract
	boolean featureEventTracking = false;

	@Extract
	int massAutomaticConquestPointTradingDurationInDays = 7;

	@Extract
	boolean featureAllianceNewsfeed = false;

	/**
	 * Refresh interval for the alliance newsfeed, in seconds, with 120 used unless the server
	 * sends another value.
	 */
	@Extract
	int allianceNewsfeedRefreshIntervalInSeconds = 120;

	@Extract
	boolean featureWelveRaNewsfeed = false;

	@Extract
	boolean featureNewRankings = false;

	/**
	 * Maps a habitat type id to the building count at which the building upgrade list turns on.
	 * isBuildingUpgradeListEnabled assumes 2 for a type with no entry.
	 */
	@Extract
	SparseIntArray buildingUpgradeListBoundaryByHabitatType = new SparseIntArray(0);

	/**
	 * Maps a habitat type id to the habitat count at which the knowledge research list turns on. A
	 * missing or zero entry disables the list entirely, because isKnowledgeResearchListEnabled has
	 * no fallback boundary.
	 */
	@Extract
	SparseIntArray knowledgeResearchListBoundaryByHabitatType = new SparseIntArray(0);

	/**
	 * Point threshold for isPlayerBuildingUpgradeListEnabled. The default of 1 enables the list
	 * for any player with at least one point.
	 */
	@Extract
	int playerBuildingUpgradeListBoundary = 1;

	/**
	 * Extracted under the key "regionUpgradeListBoundary", so renaming this field does not change
	 * which server value fills it.
	 */
	@Extract(name = "regionUpgradeListBoundary")
	int regionBuildingUpgradeListBoundary = 1;

	@Extract
	int playerHeroUpgradeListBoundary = 1;

	/**
	 * Returns the size stored in habitatTypeSizes for the type, or 1 when the entry is missing,
	 * zero or negative. For example, with sizes {2 -> 3}, a type with id 2 gives 3, and a type
	 * with id 5 reads 0 and gives 1.
	 */
	public int getHabitatTypeSize(final Type.PublicType type) {
		int corresponding = this.habitatTypeSizes.get(type.id);
		return corresponding > 0 ? corresponding : 1;
	}

	/**
	 * Uses 2 as the boundary when the habitat type has no entry. With no entry, a building count
	 * of 1 gives false and 2 gives true. An explicit boundary of 0 enables the list for any
	 * non-negative count.
	 */
	public boolean isBuildingUpgradeListEnabled(Type habitat, int buildingCount) {
		return buildingCount >= this.buildingUpgradeListBoundaryByHabitatType.get(habitat.id, 2);
	}

	/**
	 * Needs both the feature flag and a non-null statisticsBaseURL. A server that switches the
	 * feature on without sending a URL still gets false here.
	 */
	public boolean isStatisticsWebViewEnabled() {
		return this.featureStatisticsWebView && this.statisticsBaseURL != null;
	}

	/**
	 * The comparison is inclusive: with the boundary at 50, a player with exactly 50 points
	 * qualifies.
	 */
	public boolean isPlayerBuildingUpgradeListEnabled(int playerPoints) {
		return playerPoints >= this.playerBuildingUpgradeListBoundary;
	}

	/**
	 * A boundary that is missing or not positive always yields false, whatever the count. With a
	 * boundary of 4, a habitat count of 3 gives false and 4 gives true.
	 */
	public boolean isKnowledgeResearchListEnabled(Type habitat, int habitatCount) {
		int corresponding = this.knowledgeResearchListBoundaryByHabitatType.get(habitat.id);
		return corresponding > 0 && habitatCount >= corresponding;
	}

	/**
	 * Battle settings that are extracted as one nested object into the battleSystemValues field
	 * rather than as flat fields of the outer class.
	 */
	public static class BattleSystemValues {

		@Extract
		public boolean silverIsGlobal = false;

		/**
		 * The combining rules are held as strings, with "multiply" for modifiers and "add" for
		 * artifacts and patterns until the server sends others.
		 */
		@Extract
		public String modifierOperator = "multiply";
		@Extract
		public String artifactOperator = "add";
		@Extract
		public String patternOperator = "add";

		@Extract
		public int secondsBetweenBattleRounds = 0;

		/**
		 * Like the outer dictionaries, these tables map integer keys to integer values; a missing
		 * key reads as 0.
		 */
		@Extract
		public SparseIntArray minAmountForTurnBasedBattleDictionary = new SparseIntArray();

		@Extract
		public SparseIntArray conquerHabitatRubyAmountDictionary = new SparseIntArray();
	}

	/**
	 * Not annotated, so it is not filled from server data. onFinishedExtracting is the only shown
	 * code that changes it, and it sets it to true and never back to false.
	 */
	private boolean extractionFinished = false;

	public boolean isExtractionFinished() {
		return extractionFinished;
	}

	/**
	 * Both values must be strictly positive. For example, a unit of 100 with a cost per unit of 0
	 * reports restocking as disabled.
	 */
	public boolean isRestockingResourcesEnabled() {
		return (this.restockingResourcesUnit > 0) && (this.restockingResourcesCostPerUnit > 0);
	}

	/**
	 * Uses 3 as the boundary when the habitat type has no entry in
	 * unitRecruitingListBoundaryByHabitatType, one more than the building list fallback. With no
	 * entry, a count of 2 gives false and 3 gives true.
	 */
	public boolean isUnitRecruitingListEnabled(Type habitat, int buildingCount) {
		return buildingCount >= this.unitRecruitingListBoundaryByHabitatType.get(habitat.id, 3);
	}

	@Extract
	public SparseIntArray unitRecruitingListBoundaryByHabitatType = new SparseIntArray(0);

	/**
	 * Length limits are extracted under dotted keys of the form type, field, "length". Only the
	 * player description and the WelveRa comment limits start at 1024; the other length fields
	 * start at 0 until extracted.
	 */
	@Extract(name = "Player.descriptionText.length")
	public int playerDescriptionTextLength = 1024;

	@Extract(name = "Alliance.descriptionText.length")
	public int allianceDescriptionTextLength;

	@Extract(name = "Discussion.title.length")
	public int discussionTitleLength;

	@Extract(name = "DiscussionEntry.content.length")
	public int discussionEntryContentLength;

	@Extract(name = "ForumThread.topic.length")
	public int forumThreadTopicLength;

	@Extract(name = "ForumMessage.content.length")
	public int forumMessageContentLength;

	/**
	 * A double with no initializer, so it is 0.0 until the server provides it.
	 */
	@Extract
	public double transitDistanceMultiplier;

	/**
	 * The rank fields have no initializer and stay null until extracted, so readers must handle
	 * null when the server omits one.
	 */
	@Extract
	public BkServerRanks allianceRank;

	@Extract
	public BkServerRanks countryRank;

	@Extract
	public BkServerRanks gemstoneRank;

	@Extract
	public BkServerRanks heroRank;

	@Extract
	public BkServerRanks playerRank;

	@Extract
	public BkServerRanks playerRankFemale;

	@Extract
	public BkServerRanks regionRank;

	@Extract
	public boolean featureMassDisbandUnits;

	@Extract
	public int massDisbandUnitsCastleCount;

	@Extract
	public int massMarketCastleCount;

	@Extract
	public int massMissionCastleCount;

	@Extract
	public int massRecruitmentCastleCount;

	@Extract
	public String fyberEnvironment;

	/**
	 * Stays null, not an empty map, when the server sends no invite links.
	 */
	@Extract
	public Map<String, String> inviteFriendLinks;

	/**
	 * Initialized to an instance, so the nested battle values keep their defaults even if the
	 * server sends none.
	 */
	@Extract
	public BattleSystemValues battleSystemValues = new BattleSystemValues();

	/**
	 * Extracted under the dotted key "alliance.playerLimit".
	 */
	@Extract(name = "alliance.playerLimit")
	public int alliancePlayerLimit = 0;

	/**
	 * The array fields default to empty arrays, not null, so iterating them before extraction is
	 * harmless.
	 */
	@Extract
	public int[] unitsNeededForConquest = new int[] {};

	@Extract
	public boolean activationOfBuffs = false;

	@Extract
	public int massBuffCastleCount = 0;

	@Extract
	public boolean featureFreeCityPurchase = false;

	@Extract
	public boolean featureFreeFortressPurchase = false;

	@Extract
	public boolean featureFreeMetropolisPurchase = false;

	@Extract
	public String globalForumURL = null;

	@Extract
	public boolean featureGlobalForum = true;

	@Extract
	public boolean featureSpecialExchange = false;

	@Extract
	public boolean featureResourceLimit = false;

	@Extract
	public int exchangeRateSpyItem = 0;

	@Extract
	public int exchangeRateConquerItem = 0;

	@Extract
	public boolean featureHabitatReservation = false;

	@Extract
	public int massRestockCastleCount = 2;

	@Extract
	public int minimumPlayerPointsForeignSupport = 0;

	@Extract
	public boolean featureAllianceClashes = false;

	@Extract
	public int[] knowledgesNeededForFortress = new int[] {};

	@Extract
	public boolean featureFortress = false;

	@Extract
	public boolean featureCity = false;

	@Extract
	public boolean featureMetropolis = false;

	@Extract
	public int specialExchangeDefaultLimit = 0;

	@Extract
	public String[] defaultDirectPremiumOfferProductArray = new String[] {};

	@Extract
	public boolean featurePartialUpdate = false;

	/**
	 * A two-level table. getMassRecruitmentLimit reads it with a unit primary key as the outer key
	 * and a habitat type id as the inner key; getMassExchangeLimit reads
	 * massExchangeLimitDictionary the same way with a resource primary key.
	 */
	@Extract
	public SparseArray<SparseIntArray> massRecruitmentLimitDictionary = new SparseArray<SparseIntArray>();

	@Extract
	public SparseArray<SparseIntArray> massExchangeLimitDictionary = new SparseArray<SparseIntArray>();

	@Extract
	public SparseArray<SparseIntArray> formationRecruitmentLimitDictionary = new SparseArray<SparseIntArray>();

	@Extract
	public SparseArray<SparseIntArray> formationResourceLimitDictionary = new SparseArray<SparseIntArray>();

	@Extract
	public int massBuildingUpgradeCastleCount = 15;

	@Extract
	public int massKnowledgeResearchCastleCount = 7;

	@Extract
	public boolean featureMassAutomaticConquestPointTrading = false;

	@Extract
	public int massAutomaticConquestPointTradingCastleCount = 9;

	@Extract
	public int massAutomaticConquestPointTradingPrice = 140;

	@Extract
	public int massAutomaticConquestPointTradingReschedulingCooldownInHours = 6;

	@Extract
	public boolean featureMassCallBack = false;

	@Extract
	public int massCallBackCount = 2;

	@Extract
	public boolean featureMassCallBackCurrentHabitat = false;

	@Extract
	public boolean featureWelveRa = false;

	@Extract
	public boolean featureWelveRaUnitAmount = false;

	@Extract
	public int welveRaPageSize = 30;

	@Extract
	public int numberOfCopyHistoryEntries = 10;

	@Extract
	public boolean featureArrivalTimeFinder = false;

	@Extract
	public int arrivalTimeFinderMaximumArrivalTimeInDays = 3;

	@Extract
	public int arrivalTimeFinderMaximumTransportTimeInHours = 72;

	@Extract
	public int missionFactoryVideoType = 0;

	@Extract
	public boolean featureDisplayVideosOnResourceBuildings = false;

	/**
	 * Stays null unless the server sends a URL, and that keeps isStatisticsWebViewEnabled false
	 * even when featureStatisticsWebView is true.
	 */
	@Extract
	public String statisticsBaseURL = null;

	@Extract
	public boolean featureManuallyDelayedTransits = false;

	@Extract
	public int transitDelayLowerLimitBoundSeconds = 300;

	@Extract
	public int transitDelayUpperLimitBoundSeconds = 7200;

	@Extract
	public int transitDelayMaximumPercentage = 10;

	@Extract
	public boolean featureAttackProtectionImprovement = false;

	@Extract
	public int attackProtectionNumberOfFreeTimes = 2;

	@Extract
	public int attackProtectionCost = 240;

	@Extract
	public int attackProtectionRuntimeMinutes = 1440;

	@Extract
	public boolean featureRelocateHabitatPremium = false;

	@Extract
	public int relocateHabitatCost = 150;

	@Extract
	public boolean featureRelocateHabitatRepeatablePremium = false;

	@Extract
	public SparseIntArray relocateHabitatRepeatableCosts = new SparseIntArray(0);

	@Extract
	public boolean featureCastleBookmarks = false;

	@Extract
	public int habitatHighlightMaxCount = 5000;

	@Extract
	public int habitatSelectionMaxCountForHabitatBookmark = 80;

	@Extract
	public int habitatSelectionMaxCountForHabitatBookmarkWithExtendedLink = 25;

	@Extract
	public boolean featureAllianceHelpHelpYourAlliance = false;

	@Extract
	public boolean featureAllianceHelpFreeHelp = false;

	@Extract
	public int allianceHelpMaximalHelpPoints = 500;

	@Extract
	public int allianceHelpRequiredPointsToHelp = 300;

	@Extract
	public int allianceHelpChainReductionPercentage = 30;

	@Extract
	public boolean featureExpandRadius = false;

	@Extract
	public boolean featureFriendInvite = false;

	@Extract
	public boolean featureArchitect = false;

	@Extract
	public boolean featureArchitectFortress = false;

	@Extract
	public boolean featureArchitectCity = false;

	@Extract
	public boolean featureArchitectMetropolis = false;

	@Extract
	public int architectHabitatActionPointValue = 0;

	/**
	 * Per-type action point values for getArchitectActionPointValue. A zero or missing entry falls
	 * back to architectHabitatActionPointValue.
	 */
	@Extract
	public SparseIntArray architectHabitatActionPointValueDictionary = new SparseIntArray(0);

	@Extract
	public int architectRequiredHabitats = 25;

	/**
	 * Read by getUpgradeArchitectActionPointValue. A zero or missing entry falls back to the same
	 * scalar architectHabitatActionPointValue used for the plain architect.
	 */
	@Extract
	public SparseIntArray upgradeArchitectHabitatActionPointValueDictionary = new SparseIntArray();

	/**
	 * If feature is enabled newbie protection ends when player has reached given newbieProtectionConquestPoints
	 */
	@Extract
	public boolean featureNewbieProtectionEndsWithConquest = false;

	/**
	 * Points a player needs to lose newbie protection
	 */
	@Extract
	public int newbieProtectionConquestPoints = 100;

	@Extract
	public boolean featureRuby = false;

	@Extract
	public int playerNameLengthMin = 0;

	@Extract
	public int playerNameLengthMax = 0;

	@Extract
	public int allianceNameLengthMin = 0;

	@Extract
	public int allianceNameLengthMax = 0;

	@Extract
	public int habitatNameLengthMax = 0;

	@Extract
	public int habitatNameLengthMin = 0;

	/**
	 * The key starts with a capital letter, unlike most keys here, and the field defaults to an
	 * empty string rather than null.
	 */
	@Extract(name = "DailyRewardDropEventBaseName")
	public String dailyRewardDropEventBaseName = "";

	@Extract
	public boolean featureMassRequestNobleMetals = false;

	@Extract
	public int massRequestNobleMetalsHabitatCount = 0;

	@Extract
	public boolean featureClientShowCurrentCapacityTransits = false;

	@Extract
	public boolean featureDisplayOngoingTransitsMassExchange = false;

	/**
	 * Read only through getHabitatTypeSize, which turns a missing or non-positive size into 1.
	 */
	@Extract
	public SparseIntArray habitatTypeSizes = new SparseIntArray(0);

	@Extract
	public boolean featureGuestAccount = false;

	@Extract
	public int guestAccountLifetimeMax = 14;

	@Extract
	public boolean featureReportsPagination = false;

	@Extract
	public boolean featureMassRequestResources = false;

	@Extract
	public int massRequestResourcesHabitatCount = 0;

	@Extract
	public boolean featureNotEnoughGoldPopup = false;

	@Extract
	public String[] notEnoughGoldPopupPriorityList = new String[] {};

	@Extract
	public boolean featureCombineWelveRaArrivalTimeFinder = false;

	@Extract
	public boolean featureManuallyWelveRaTime = false;

	@Extract
	public int maxManualWelveRaTimeDays = 3;

	@Extract
	public boolean featureEventBuilding = false;

	@Extract
	public boolean featureEventNotification = false;

	@Extract
	public int eventNotificationDisplaySeconds = 2;

	@Extract
	public boolean featureCancelButton = false;

	@Extract
	public int cancelButtonDisplayTime = 0;

	@Extract
	public boolean featureFreeFinish = false;

	@Extract
	public int freeFinishBelowUpgradeTime = 0;

	@Extract
	public int freeFinishUpgradeLimit = 0;

	@Extract
	public int freeFinishBuildingCount = 0;

	@Extract
	public boolean featureFreeFinishButtonAlternative = false;

	@Extract
	public boolean featureUpgradeArchitect = false;

	@Extract
	public boolean featureMapTroopMovements = false;

	@Extract
	public int mapTroopMovementsLimit = 10;

	@Extract
	public boolean featureOverallUnitAmountSorting = false;

	@Extract
	public boolean featureRegion = false;

	@Extract
	public boolean featureAllianceTreasury = false;

	@Extract
	public SparseIntArray depositResourceDictionary = new SparseIntArray(0);

	@Extract
	public boolean featureThousandSeparator = false;

	@Extract
	public boolean featureTreasuryMedals = false;

	@Extract
	public boolean featureRegionDependentBuilding = false;

	@Extract
	public boolean featureAbandonHabitat = false;

	@Extract
	public int abandonHabitatRequiredHabitats = 0;

	@Extract
	public SparseIntArray abandonHabitatRequiredPoints = new SparseIntArray(0);

	@Extract
	public SparseArray<SparseIntArray> abandonHabitatRewardDictionary = new SparseArray<SparseIntArray>();

	@Extract
	public boolean featureAllianceTournaments = false;

	@Extract
	public boolean featurePlayerTournaments = false;

	@Extract
	public int playerTournamentParticipationSeconds = 172800;

	@Extract
	public boolean featureLast3playerTournamentPlacements = false;

	@Extract
	public boolean featureSpecialPackageIcon = false;

	@Extract
	public boolean featureSpecialPackageNewDesign = false;

	@Extract
	public boolean featureImprovedHabitatSwipe = false;

	@Extract
	public boolean featureFriendInviteTasks = false;

	@Extract
	public boolean featureTournamentNewsfeedEntries = false;

	@Extract
	public boolean featureAllianceShop = false;

	@Extract
	public int allianceShopUpdateCosts = 100;

	@Extract
	public boolean featureAllianceShopNewsfeed = false;

	@Extract
	public boolean featureAllianceDescriptionNewsfeed = false;

	@Extract
	public boolean featureSubscription = false;

	@Extract
	public boolean featureRatingPopup = false;

	@Extract
	public int[] ratingPopupShowAtConqueredHabitatsCountArray = new int[] {};

	@Extract
	public int ratingPopupVersion = 0;

	@Extract
	public int[] additionalUnitFactoryArray = new int[] {};

	@Extract
	public int allianceTournamentParticipationSeconds = 0;

	@Extract
	public boolean featureActivityGift = false;

	@Extract
	public int activityGiftMinimumPointLimit = 16;

	@Extract
	public boolean featureDisplayTimeUTC = false;

	@Extract
	public boolean featureHeroes = false;

	@Extract
	public boolean featureHeroesMap = false;

	@Extract
	public boolean featureCallLordKeep = false;

	@Extract
	public boolean featureCallLordTroopOverview = false;

	@Extract
	public boolean featureAttackBlockerPopup = false;

	@Extract
	public int attackBlockerPopupHabitatCount = 3;

	@Extract
	public boolean featureResourceFilter = false;

	@Extract
	public boolean featureFavouriteMessages = false;

	@Extract
	public boolean featureHeroUpgradePieces = false;

	@Extract
	public int qualityPiecesUpgradeCost = 5;

	@Extract
	public boolean featureWeeklyQuests = false;

	@Extract
	public boolean featureMassCallForHelp = false;

	@Extract
	public boolean featurePoliticalMapLegend = false;

	@Extract
	public boolean featureCountryPoliticalMap = false;

	@Extract
	public boolean featureUnitsMultiSelection = false;

	@Extract
	public boolean featureBuildingListImprovement = false;

	@Extract
	public boolean featureRankingIndicators = false;

	@Extract
	public boolean featurePlayerRanks = false;

	@Extract
	public boolean featureAttackViewImprovements = false;

	@Extract
	public boolean featureCountry = false;

	@Extract
	public boolean featureCountryMapWalls = false;

	@Extract
	public boolean featurePlayerRanksFemale = false;

	@Extract
	public boolean featureAllianceRanks = false;

	@Extract
	public boolean featureRegionRanks = false;

	@Extract
	public boolean featureCountryRanks = false;

	@Extract
	public boolean featureGemstoneRanks = false;

	@Extract
	public boolean featureHeroRanks = false;

	@Extract
	public boolean featureInGameLanguageChange = false;

	@Extract
	public boolean featureWorldChangerMobile = false;

	@Extract
	public boolean featureRegionInfoOnReport = false;

	@Extract
	public boolean featureServerTrackedNewTutorial = false;

	@Extract
	public boolean featureSapphire = false;

	public boolean featureWorldListSorting = false;

	@Extract
	public boolean featureHeroesMapButtonBehaviour = false;

	@Extract
	public boolean featureNegativeSubjectCount = false;

	@Extract
	public boolean featureNotepadToMessagesAndroid = false;

	@Extract
	public boolean featureAdvancedUnitSorting = false;

	@Extract
	public boolean featurePlayerDescription = false;

	@Extract
	public boolean featureLast3donations = false;

	@Extract
	public boolean featureFavoriteLords = false;

	@Extract
	public boolean featureVaultSystem = false;

	@Extract
	public boolean featureContactAllianceLeader = false;

	@Extract
	public boolean featureBannerInteractionNews = false;

	@Extract
	public boolean featureDranoNix = false;

	@Extract
	public boolean featureCancelAttack = false;

	@Extract
	public boolean featureCurrentExchangesMarket = false;

	@Extract
	public boolean featureCurrentExchangesKeep = false;

	@Extract
	public int dranoNixParticipationSeconds = 86400;

	@Extract
	public boolean featureAnniversaryBuildingImages = false;

	@Extract
	public boolean featureAnniversaryUnitImages = false;

	@Extract
	public boolean featureAnniversaryImagesSetting = false;

	@Extract
	public boolean featureCountryNewsfeed = false;

	@Extract
	public boolean featureInAppUpdate = false;

	@Extract
	public boolean featureAllianceShopLastPurchases = false;

	@Extract
	public boolean featureIconCenteringAndroid = false;

	@Extract
	public boolean featureFavoriteThreads = false;

	@Extract
	public boolean featureShowAllianceLeader = false;

	@Extract
	public boolean featureDonationGoals = false;

	@Extract
	public boolean featureLast3tournamentPlacements = false;

	@Extract
	public boolean featureAllianceTreasuryLatency = false;

	@Extract
	public boolean featureCopyAllianceInPlayerView = false;

	@Extract
	public boolean featureCopyAllInHabitatView = false;

	@Extract
	public boolean featureEmerald = false;

	@Extract
	public boolean featureAndroidPremiumPopup = false;

	@Extract
	public int allianceTreasuryParticipationSeconds = 86400;

	@Extract
	public boolean featureExpandAllianceShop = false;

	@Extract
	public int expandAllianceShopItemsTime = 86400; // In seconds

	@Extract
	public int expandAllianceShopItemsGold = 600;

	@Extract
	public boolean featureGemstoneLevel = false;

	@Extract
	public boolean featureDefendingUnitsInFortifications = false;

	@Extract
	public boolean featureShowLegalInformation = false;

	@Extract
	public boolean featureMassCallBackLords = false;

	@Extract
	public boolean featureRecruitButtonInUnitView = false;

	@Extract
	public boolean featureSupportIDView = false;

	@Extract
	public boolean featureZenbeLor = false;

	@Extract
	public boolean featureShowClosestFreeHabitats = false;

	@Extract
	public boolean featureAccountDeletion = false;

	@Extract
	public boolean featureEventBuildingTreasuryLevel = false;

	@Extract
	public boolean featureDisplayDistanceList = false;

	@Extract
	public boolean featureAllianceInfoWithHabitatCount = false;

	@Extract
	public boolean featureWelveRaComment = false;

	@Extract
	public boolean featureUpgradeableHeroesSorting = false;

	@Extract
	public boolean featureGemstoneHall = false;

	/** True for a demo session; the launcher icon is then left as chosen. */
	@Extract
	public boolean isDemo = false;

	@Extract
	public boolean featureLordCountryFlag = false;

	@Extract
	public boolean featureDiplomacyViewChangeStatus = false;

	@Extract
	public boolean featureSubjectDistribution = false;

	@Extract
	public boolean featurePlayerRanksRanking = false;

	@Extract
	public boolean featureDailyReward = false;

	@Extract
	public boolean featureShowLastTasks = false;

	@Extract
	public boolean featureRegionBiggestPlayers = false;

	@Extract
	public boolean featureSearchRegionCountry = false;

	@Extract
	public boolean featureGemstoneEventSwitch = false;

	@Extract
	public boolean featureThousandSeparatorDetailViews = false;

	@Extract
	public boolean featureRegionDetailImprovement = false;

	@Extract
	public boolean featurePremiumPopupsNew = false;

	/**
	 * Extracted under "welveRaComment.content.length", which starts in lowercase, unlike the other
	 * length keys.
	 */
	@Extract(name = "welveRaComment.content.length")
	public int welveRaCommentLength = 1024;

	@Extract
	public boolean featureAllianceRanksRanking = false;

	@Extract
	public boolean featureFavouriteRegions = false;

	@Extract
	public boolean featureMassFunctionSearch = false;

	@Extract
	public boolean featureResearchButtonLockedElements = false;

	@Extract
	public boolean featureFavouriteNotes = false;

	@Extract
	public boolean featurePremiumPopupsMassFunctions = false;

	@Extract
	public boolean featureRelevantResourcesInTopBar = false;

	@Extract
	public boolean featureAllianceRenameThread = false;

	@Extract
	public boolean featurePlayerAllianceProfileRedesign = false;

	@Extract
	public boolean featureSkillReminder = false;
	
	@Extract
	public boolean featureMapPainting = false;

	@Extract
	public boolean featureMapPaintingRegions = false;

	@Extract
	public boolean featureThousandSeparatorMassFunction = false;

	@Extract
	public boolean featureMaxFPSDefaultMap = false;

	@Extract
	public boolean featureEventTooltip = false;

	@Extract
	public boolean featureSpeedUpMovingHero = false;

	@Extract
	public int heroFinishTransitCost = 0;

	@Extract
	public boolean featureResourcesPerDay = false;

	@Extract
	public boolean featureDiplomacyMemberSorting = false;

	@Extract
	public boolean featureInGameNotifications = false;

	@Extract
	public int inGameNotificationsAmountByMinute = 60;

	@Extract
	public boolean featureGiftNotifications = false;
	
	public int minimumAmount = 1;

	@Extract
	public boolean featureDeleteThreadAndroid = false;

	@Extract
	public boolean featureDeleteMessagesAndroid = false;

	@Extract
	public boolean featureGlobalBuildingUpgradeList = false;

	@Extract
	public boolean featureSortingRecruitmentsMarket = false;

	@Extract
	public boolean featureEventShop = false;

	@Extract
	public int eventShopUpdateCosts = 200;

	@Extract
	public boolean featureEventShopLastPurchases = false;

	@Extract
	public boolean featureLast3Regions = false;
	
	@Extract
	public boolean featureCollectAllRewardsButton = false;

	@Extract
	public boolean featureMassUpgradeFilter = false;

	@Extract
	public boolean featureVolumeControl = false;

	@Extract
	public boolean featureEventShopNotification = false;

	@Extract
	public boolean featurePlayerRankHeroes = false;

	@Extract
	public boolean featureHabitatCreationSorting = false;

	@Extract
	public boolean featureTournamentWins = false;

	public boolean featureIconChanger = false;

	/**
	 * Looks up the resource's primary key in the outer table, then the habitat type id in the
	 * inner one. Either level missing gives 0. For example, with {7 -> {2 -> 500}}, resource 7 and
	 * type 2 give 500, and resource 8 gives 0.
	 */
	public int getMassExchangeLimit(Type.PublicType habitatType, GameResource item) {

		int result = 0;
		SparseIntArray exchangeLimits = this.massExchangeLimitDictionary.get(item.primaryKey);

		// Guards against a resource with no inner table, since SparseArray.get returns null for a
		// missing key.
		if (exchangeLimits != null) {
			result = exchangeLimits.get(habitatType.id);
		}

		return result;
	}

	/**
	 * Same two-level lookup as getMassExchangeLimit, keyed by the unit's primary key. A unit or
	 * habitat type without an entry gets 0.
	 */
	public int getMassRecruitmentLimit(Type.PublicType habitatType, Unit unit) {

		int result = 0;
		SparseIntArray recruitmentLimits = this.massRecruitmentLimitDictionary.get(unit.primaryKey);

		if (recruitmentLimits != null) {
			result = recruitmentLimits.get(habitatType.id);
		}

		return result;
	}

	/**
	 * Copies the world list sorting, account deletion and icon changer features from the given default values.
	 * 
	 * @param defaultValuesFallback
	 *            The values to copy from, ignored when null.
	 */
	public void copyFrom(DefaultValues defaultValuesFallback) {
		// A null source leaves this instance untouched. Only the three flags are copied; every
		// other field keeps its current value.
		if (defaultValuesFallback != null) {
			this.featureWorldListSorting = defaultValuesFallback.featureWorldListSorting;
			this.featureAccountDeletion = defaultValuesFallback.featureAccountDeletion;
			this.featureIconChanger = defaultValuesFallback.featureIconChanger;
		}
	}

	/**
	 * Apply the given settings on the fallback default values.
	 * 
	 * @param response
	 *            The server response responsible to update the fallback default values.
	 */
	public void applyWorldsResponse(BkServerWorldsResponse response) {
		// Mirrors copyFrom but reads the three flags from a worlds response. A null response
		// changes nothing.
		if (response != null) {
			this.featureWorldListSorting = response.featureWorldListSorting;
			this.featureAccountDeletion = response.featureAccountDeletion;
			this.featureIconChanger = response.featureIconChanger;
		}
	}

	/**
	 * Returns the free habitat price for the habitat type
	 */
	public int getFreeHabitatPurchasePrice(Type.PublicType type) {
		// A habitat type without a price entry yields 0, so a zero price and a missing price
		// cannot be told apart here.
		return freeHabitatPurchasePriceDictionary.get(type.id);
	}

	@Override
	public void onFinishedExtracting() {
		// Set once the extractor has filled the annotated fields; isExtractionFinished then
		// returns true.
		this.extractionFinished = true;
	}

	public int getArchitectActionPointValue(Type.PublicType habitatType) {
		// Because SparseIntArray.get returns 0 for a missing key, a stored 0 and an absent entry
		// are treated alike and both take the fallback.
		int value = this.architectHabitatActionPointValueDictionary.get(habitatType.id);
		// For example, with the dictionary {1 -> 5} and a scalar of 2, type 1 yields 5 and type 3
		// yields 2.
		if (value == 0)
			return this.architectHabitatActionPointValue;
		return value;
	}

	public int getUpgradeArchitectActionPointValue(Type.PublicType habitatType) {
		// Zero or missing here falls back to architectHabitatActionPointValue, the same scalar as
		// the plain architect lookup, because this class has no separate upgrade scalar.
		int value = this.upgradeArchitectHabitatActionPointValueDictionary.get(habitatType.id);
		if (value == 0)
			return this.architectHabitatActionPointValue;
		return value;
	}

}
