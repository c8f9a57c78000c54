package server;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSString;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * The stand-in game server's part for the world entry and the game shell (not the game's server): world
 * settings that switch on the alliance treasury ({@code defaultValues.featureAllianceTreasury}, off by
 * default), with which the game screen's toolbar shows the treasury's stock of the player's alliance
 * ({@link StandInAllianceWorld}'s treasury) beside the screen's title, that let the units screen call a hero
 * ({@code featureCallLordTroopOverview}, off by default; {@link StandInHeroes} answers the call), and that make
 * the world require a further client capability (the world list's {@code requiredCapabilities}, "base"
 * alone by default), which a client without it is asked to update for.
 */
public final class StandInJobsA {

    /** One world's settings of this part. */
    public static final class State {
        /** defaultValues.featureAllianceTreasury: the alliance's buildings are used (the toolbar shows the treasury). */
        public boolean allianceTreasury;
        /** A client capability the world requires beside "base" (null: none). */
        public String requiredCapability;
        /** defaultValues.featureCallLordTroopOverview: the units screen offers to call a hero to the castle. */
        public boolean callHeroFromUnits;
    }

    private static final Map<StandInWorld, State> STATES = Collections.synchronizedMap(new WeakHashMap<>());

    private StandInJobsA() {
    }

    public static State of(StandInWorld world) {
        return STATES.computeIfAbsent(world, w -> new State());
    }

    /** The session answer's part: the treasury and call-hero switches in its defaultValues. */
    static void addDefaults(StandInWorld world, NSDictionary defaults) {
        defaults.put("featureAllianceTreasury", of(world).allianceTreasury);
        defaults.put("featureCallLordTroopOverview", of(world).callHeroFromUnits);
    }

    /** The world list's entry of the world: the capabilities a client needs to play it. */
    static void addToWorld(StandInWorld world, NSDictionary entry) {
        String capability = of(world).requiredCapability;
        if (capability != null) {
            entry.put("requiredCapabilities", new NSArray(new NSString("base"), new NSString(capability)));
        }
    }
}
