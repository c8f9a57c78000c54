package server;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSString;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * The stand-in game server's feature switches (not the game's server). The session's default values always
 * switch on the player's profile description (edited through {@code ProfileAction/editPlayerDescription},
 * StandInProfile), favourite discussions ({@code DiscussionAction/markFavorite|removeFavorite},
 * StandInDiscussions) and favourite notes (the notepad's, kept on the device), the mass disband, call back, buff and
 * automatic trading (which, with the mass upgrade and research, need two castles), the alliance's medals
 * (featureTreasuryMedals) and tournaments, the support bridge's arrival planner (featureCombineWelveRaArrivalTimeFinder),
 * habitat info's closest free habitats (featureShowClosestFreeHabitats) and the profile's copy of the player's
 * alliance link (featureCopyAllianceInPlayerView), the game options' language row (featureInGameLanguageChange) and the
 * world switch (featureWorldChangerMobile). World settings, off by default,
 * switch on the alliance treasury ({@code featureAllianceTreasury}: the game screen's toolbar shows the
 * treasury's stock of the player's alliance, {@link StandInAllianceWorld}'s treasury), let the units screen call
 * a hero ({@code featureCallLordTroopOverview}; {@link StandInHeroes} answers the call), show the player's notes
 * in the messages tab ({@code featureNotepadToMessagesAndroid}) and make the world require a further client
 * capability (the world list's {@code requiredCapabilities}, "base" alone by default), which a client without
 * it is asked to update for.
 */
public final class StandInFeatures {

    /** One world's settings. */
    public static final class State {
        /** defaultValues.featureAllianceTreasury: the alliance's buildings are used (the toolbar shows the treasury). */
        public boolean allianceTreasury;
        /** A client capability the world requires beside "base" (null: none). */
        public String requiredCapability;
        /** defaultValues.featureCallLordTroopOverview: the units screen offers to call a hero to the castle. */
        public boolean callHeroFromUnits;
        /** defaultValues.featureNotepadToMessagesAndroid: the inbox shows the notes section. */
        public boolean notepadInMessages;
    }

    private static final Map<StandInWorld, State> STATES = Collections.synchronizedMap(new WeakHashMap<>());

    private StandInFeatures() {
    }

    public static State of(StandInWorld world) {
        return STATES.computeIfAbsent(world, w -> new State());
    }

    /** The session answer's part: the feature switches in its defaultValues. */
    static void addDefaults(StandInWorld world, NSDictionary defaults) {
        defaults.put("featurePlayerDescription", true);
        defaults.put("featureFavouriteMessages", true);
        defaults.put("featureFavouriteNotes", true);
        defaults.put("featureMassDisbandUnits", true);
        defaults.put("featureMassCallBack", true);
        defaults.put("activationOfBuffs", true);
        defaults.put("featureMassAutomaticConquestPointTrading", true);
        for (String count : new String[] {"massBuildingUpgradeCastleCount", "massKnowledgeResearchCastleCount",
                "massAutomaticConquestPointTradingCastleCount"}) {
            defaults.put(count, 1); // open from the first castle
        }
        defaults.put("featureTreasuryMedals", true);
        defaults.put("featureAllianceTournaments", true);
        defaults.put("featureCombineWelveRaArrivalTimeFinder", true);
        defaults.put("featureShowClosestFreeHabitats", true);
        defaults.put("featureCopyAllianceInPlayerView", true);
        defaults.put("featureInGameLanguageChange", true); // the game options' language row (translationFile)
        defaults.put("featureWorldChangerMobile", true); // the drawer's and game options' world switch (token login)
        defaults.put("featureAllianceTreasury", of(world).allianceTreasury);
        defaults.put("featureCallLordTroopOverview", of(world).callHeroFromUnits);
        defaults.put("featureNotepadToMessagesAndroid", of(world).notepadInMessages);
    }

    /** The world list's entry of the world: the capabilities a client needs to play it. */
    static void addToWorld(StandInWorld world, NSDictionary entry) {
        String capability = of(world).requiredCapability;
        if (capability != null) {
            entry.put("requiredCapabilities", new NSArray(new NSString("base"), new NSString(capability)));
        }
    }
}
