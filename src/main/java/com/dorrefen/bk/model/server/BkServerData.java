/*
 * Models the shared "Data" dictionary of server responses, with one field per top-level key named
 * in its @Extract annotation. Most keys map to arrays of typed server models, which stay null when
 * they are not assigned. The daily reward, gemstone pop-up and shop arrays start empty instead, so
 * they can be looped over without a null check at least until extraction assigns them. Six keys
 * are kept as raw NSArray values and are not parsed into models here.
 */
package com.dorrefen.bk.model.server;

import androidx.annotation.NonNull;

import com.dd.plist.NSArray;

import galvodex.Extract;

public class BkServerData {
    /**
     * BkServerCastlesBookmarks.rebuildBookmarks reads this array to index alliances by id and
     * skips null elements.
     */
    @Extract(name = "Alliance")                         public BkServerAlliance[] alliance;
    /**
     * The keys AllianceClashBattle, AllianceClashTransit and AllianceClashWelveRa all use the
     * BkServerAllianceClash type and differ only by key.
     */
    @Extract(name = "AllianceClashBattle")              public BkServerAllianceClash[] allianceClashBattle;
    @Extract(name = "AllianceClashTransit")             public BkServerAllianceClash[] allianceClashTransit;
    @Extract(name = "AllianceClashWelveRa")       public BkServerAllianceClash[] allianceClashWelveRa;
    @Extract(name = "AllianceHelpPlayer")               public BkServerAllianceHelpPlayer[] allianceHelpPlayer;
    @Extract(name = "AllianceMedalData")                public BkServerAllianceMedalData[] allianceMedals;
    @Extract(name = "AllianceModifier")                 public BkServerAllianceModifier[] allianceModifier;
    @Extract(name = "AllianceReport")                   public BkServerAllianceReport[] allianceReport;
    @Extract(name = "AllianceSharing")                  public BkServerAllianceSharing[] allianceSharing;
    @Extract(name = "CountryBenefitUpgradeOrder")       public BkCountryBenefitUpgradeOrder[] countryBenefitUpgradeOrder;
    @Extract(name = "CountryCapitalCreationOrder")      public BkServerCountryCapitalCreationOrder[] countryCapitalCreationOrder;
    @Extract(name = "CountryCreationOrder")              public BkServerCountryCreationOrder[] countryCreationOrder;
    @Extract(name = "CountryUpgradeOrder")              public BkServerCountryUpgradeOrder[] countryUpgradeOrder;
    @Extract(name = "Diplomacy")                        public BkServerDiplomacy[] diplomacy;
    @Extract(name = "Discussion")                       public BkServerDiscussion[] discussion;
    @Extract(name = "DiscussionEntry")                  public BkServerDiscussionEntry[] discussionEntry;
    @Extract(name = "DiscussionMemberChange")           public BkServerDiscussionMemberChange[] discussionMemberChange;
    @Extract(name = "ForumThread")                      public BkServerForumThread[] forumThread;
    /**
     * The key ForumMessage maps to BkServerForumThreadEntry elements, and the field is named after
     * the key, not the type.
     */
    @Extract(name = "ForumMessage")                     public BkServerForumThreadEntry[] forumMessage;
    @Extract(name = "Goods")                            public BkServerGood[] goods;
    /**
     * BkServerCastlesBookmarks turns each non-null element into a bookmark keyed by its id and
     * links it to a player through the player field.
     */
    @Extract(name = "Habitat")                          public BkServerHabitat[] habitat;
    @Extract(name = "HabitatBuff")                      public BkServerHabitatBuff[] habitatBuff;
    @Extract(name = "HabitatBuildingUpgrade")           public BkServerBuildingUpgrade[] habitatBuildingUpgrade;
    @Extract(name = "HabitatKnowledgeOrder")            public BkServerKnowledgeOrder[] habitatKnowledgeOrder;
    @Extract(name = "HabitatMission")                   public BkServerHabitatMission[] habitatMission;
    @Extract(name = "HabitatReservation")               public BkServerReservation[] habitatReservation;
    @Extract(name = "HabitatUnitOrder")                 public BkServerUnitOrder[] habitatUnitOrder;
    @Extract(name = "HabitatUpgradeOrder")              public BkServerHabitatUpgradeOrder[] habitatUpgradeOrder;
    /**
     * Read by getFirstPlayer, and by the bookmarks rebuild, which indexes players by id.
     */
    @Extract(name = "Player")                           public BkServerPlayer[] player;
    @Extract(name = "Report")                           public BkServerReport[] report;
    @Extract(name = "Transit")                          public BkServerTransit[] transit;
    @Extract(name = "SystemMessage")                    public BkServerSystemMessage[] systemMessage;
    @Extract(name = "RegionInfo")                       public BkRegionInfo[] regionsInfo;
    @Extract(name = "RegionControlItem")                public BkRegionControlItem[] regionsControls;
    @Extract(name = "RegionBuildingUpgrade")            public BkServerRegionBuildingUpgrade[] regionBuildingUpgrade;
    /**
     * The keys ActivePlayerTournament and ActiveTournament share the BkActiveTournament type but
     * fill separate fields.
     */
    @Extract(name = "ActivePlayerTournament")           public BkActiveTournament[] activePlayerTournament;
    @Extract(name = "ActiveTournament")                 public BkActiveTournament[] activeTournament;
    @Extract(name = "PlayerHero")                       public BkServerPlayerHero[] playerHeroesArray;
    @Extract(name = "PlayerHeroPieces")                 public BkServerPlayerHeroPieces[] playerHeroesPiecesArray;
    @Extract(name = "PlayerArtifact")                   public BkServerPlayerArtifact[] playerArtifact;
    @Extract(name = "PlayerHeroUpgradeOrder")           public BkServerPlayerHeroUpgradeOrder[] playerHeroesUpgrade;
    /**
     * The keys TrackableEvent and TrackingEvent both hold BkServerTrackableEvent elements in
     * separate fields.
     */
    @Extract(name = "TrackableEvent")                   public BkServerTrackableEvent[] trackableEvent;
    @Extract(name = "TrackingEvent")                    public BkServerTrackableEvent[] trackingEvent;
    @Extract(name = "TrackingEventHistory")             public BkServerTrackingEventHistory[] trackingEventHistory;
    @Extract(name = "PlayerHeroSkillActivation")        public BkServerPlayerHeroSkillActivation[] playerHeroesSkillActivation;
    @Extract(name = "RegionCountry")                    public BkRegionCountry[] regionCountry;
    @Extract(name = "InvitedFriend")                    public BkInvitedFriend[] invitedFriends;
    @Extract(name = "ActiveCountryBenefit")             public BkActiveCountryBenefit[] activeCountryBenefits;
    @Extract(name = "ActivityPointReward")              public BkServerActivityPointReward[] activityPointReward;
    @Extract(name = "DailyRewardList")                  @NonNull
    public BkDailyRewardListItem[] dailyRewardList = new BkDailyRewardListItem[]{};
    @Extract(name = "DailyRewardOffer")                 @NonNull
    public BkDailyRewardOffer[] dailyRewardOffer = new BkDailyRewardOffer[]{};
    @Extract(name = "GemstonePopUpSettings")            @NonNull
    public BkGemstonePopUpSettings[] gemstonePopUpSettings = new BkGemstonePopUpSettings[]{};


    /**
     * This key and the five after it are stored as plist arrays without being turned into typed
     * models.
     */
    @Extract(name = "PlayerBuilding")                   public NSArray playerBuilding;
    @Extract(name = "PlayerBuildingUpgrade")            public NSArray playerBuildingUpgrade;
    @Extract(name = "HabitatUnit")                      public NSArray habitatUnit;
    @Extract(name = "AllianceBuilding")                 public NSArray allianceBuilding;
    @Extract(name = "AllianceBuildingUpgrade")          public NSArray allianceBuildingUpgrade;
    @Extract(name = "PlayerSubscription")               public NSArray playerSubscription;


    @Extract(name = "ShopListing")                      @NonNull
    public BkShopListing[] eventShopListing = new BkShopListing[]{};
    /**
     * The keys ShopOffer and ShopPurchasedOffer both hold BkEventShopOffer elements and are kept
     * apart only by key.
     */
    @Extract(name = "ShopOffer")                        @NonNull
    public BkEventShopOffer[] eventShopOfferArray = new BkEventShopOffer[]{};
    @Extract(name = "ShopPurchasedOffer")               @NonNull
    public BkEventShopOffer[] eventShopPurchasedOffer = new BkEventShopOffer[]{};

    /**
     * Returns player[0], or null when the array is null or empty; any later players are ignored.
     */
    public BkServerPlayer getFirstPlayer() {
        if (player != null && player.length > 0)
            return player[0];
        else return null;
    }
}
