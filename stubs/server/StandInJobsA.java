package server;

import com.dd.plist.NSDictionary;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * The stand-in game server's part for the game shell (not the game's server): a world setting that
 * switches on the alliance treasury ({@code defaultValues.featureAllianceTreasury}, off by default), with
 * which the game screen's toolbar shows the treasury's stock of the player's alliance
 * ({@link StandInAllianceWorld}'s treasury) beside the screen's title.
 */
public final class StandInJobsA {

    /** One world's settings of this part. */
    public static final class State {
        /** defaultValues.featureAllianceTreasury: the alliance's buildings are used (the toolbar shows the treasury). */
        public boolean allianceTreasury;
    }

    private static final Map<StandInWorld, State> STATES = Collections.synchronizedMap(new WeakHashMap<>());

    private StandInJobsA() {
    }

    public static State of(StandInWorld world) {
        return STATES.computeIfAbsent(world, w -> new State());
    }

    /** The session answer's part: the treasury switch in its defaultValues. */
    static void addDefaults(StandInWorld world, NSDictionary defaults) {
        defaults.put("featureAllianceTreasury", of(world).allianceTreasury);
    }
}
