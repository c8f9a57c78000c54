package server;

import com.dd.plist.NSDictionary;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in game server (not the game's server): its part for synchronized transits.
 * <ul>
 * <li>{@code TransitAction/synchronizeTransit [transitID, unitDictionary, resourceDictionary, sourceHabitatID,
 * destinationHabitatID]}: the attack and support screens opened for one of the player's attacks (2) or supports (0)
 * under way send further units that arrive together with it. The units leave as with {@code startTransit}
 * ({@link StandInMap}), as a transit of the named transit's type to its destination; both then arrive at the later of
 * their two arrivals (the earlier one waits).</li>
 * </ul>
 */
final class StandInSyncTime {

    private StandInSyncTime() {
    }

    /** TransitAction/synchronizeTransit: see the class comment. */
    static NSDictionary synchronizeTransit(Map<String, String> params, StandInMap map, StandInWorld world) {
        String id = params.get("transitID");
        synchronized (world) {
            long[] named = id == null ? null : map.transit(id);
            if (named == null || (named[0] != 0 && named[0] != 2) || named[1] != StandInWorld.HABITAT_ID) {
                throw new StandInWorld.ActionRefused("This transit cannot be synchronized.");
            }
            if (!String.valueOf(named[2]).equals(params.get("destinationHabitatID"))) {
                throw new StandInWorld.ActionRefused("The destination is not the transit's destination.");
            }
            Map<String, String> start = new HashMap<>(params);
            start.put("transitType", String.valueOf(named[0]));
            String started = map.nextTransitId();
            map.startTransit(start);
            long together = Math.max(named[3], map.transit(started)[3]);
            map.setArrival(id, together);
            map.setArrival(started, together);
        }
        return map.session(null);
    }
}
