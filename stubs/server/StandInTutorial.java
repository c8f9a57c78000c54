package server;

import com.dd.plist.NSDictionary;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * The stand-in game server's part for the tutorial (not the game's server): whether the world runs the
 * server-tracked tutorial (the session's {@code defaultValues.featureServerTrackedNewTutorial}, off unless a
 * run switches it on) and the tutorial events the client tracked ({@code TrackingAction/trackSpecialEvent
 * [eventType, eventSubtype, eventAction]}, kept as "type.subtype:action" in their order).
 */
public final class StandInTutorial {

    /** One world's tutorial state. */
    public static final class State {
        /** defaultValues.featureServerTrackedNewTutorial: a new player's game starts the tutorial. */
        public boolean serverTracked;
        /** The tracked events, "eventType.eventSubtype:eventAction". */
        public final List<String> tracked = Collections.synchronizedList(new ArrayList<>());
    }

    private static final Map<StandInWorld, State> STATES = Collections.synchronizedMap(new WeakHashMap<>());

    private StandInTutorial() {
    }

    public static State of(StandInWorld world) {
        return STATES.computeIfAbsent(world, w -> new State());
    }

    /** The session answer's part: the tutorial switch in its defaultValues. */
    static void addTo(StandInWorld world, NSDictionary defaults) {
        defaults.put("featureServerTrackedNewTutorial", of(world).serverTracked);
    }

    /** TrackingAction/trackSpecialEvent: an event without a type is refused. */
    static void trackSpecialEvent(Map<String, String> params, StandInWorld world) {
        String type = params.get("eventType");
        if (type == null || type.isEmpty()) {
            throw new StandInWorld.ActionRefused("Invalid parameter eventType.");
        }
        String subtype = params.get("eventSubtype");
        of(world).tracked.add(type + (subtype != null ? "." + subtype : "") + ":" + params.get("eventAction"));
    }
}
