package server;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSNumber;
import com.dd.plist.NSObject;
import com.dd.plist.NSString;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.WeakHashMap;

/**
 * Stand-in game server for local runs and tests (not the game's server): its part for the sharing
 * between the player's alliance and the world's other alliance ({@link StandInAlliance#OTHER_ALLIANCE_ID}).
 * The player's alliance asks the other one for a sharing ({@code AllianceSharingAction/requestSharing}
 * [allianceIdArray "(50)", sharingType]); the other alliance may ask the player's ({@link #requestFromOthers},
 * a world event), and the player's alliance accepts that request ({@code acceptSharing} [sharingIdArray]);
 * either side's request or an accepted sharing ends with {@code deleteSharing} [sharingIdArray]. The
 * session answer carries the sharings of the player's alliance as the Data's AllianceSharing list
 * (BkServerAllianceSharing: id, sourceAlliance, destinationAlliance, accepted, type) and their ids in
 * the alliance's allianceSharingSourceArray / allianceSharingDestinationArray. A sharing belongs to the
 * alliance that made it: one that the player leaves or disbands takes its sharings with it.
 */
public final class StandInSharing {

    /** One sharing between two alliances. */
    private static final class Sharing {
        final String id;
        final int source;
        final int destination;
        final int type;
        boolean accepted;

        Sharing(String id, int source, int destination, int type) {
            this.id = id;
            this.source = source;
            this.destination = destination;
            this.type = type;
        }
    }

    /** One world's sharings by id, and the next id's number. */
    private static final class State {
        final Map<String, Sharing> sharings = new TreeMap<>();
        int nextId = 1;
    }

    private static final Map<StandInWorld, State> STATES = Collections.synchronizedMap(new WeakHashMap<>());

    private StandInSharing() {
    }

    private static State state(StandInWorld world) {
        return STATES.computeIfAbsent(world, w -> new State());
    }

    /** AllianceSharingAction/requestSharing [allianceIdArray, sharingType]: the player's alliance asks the others. */
    static void requestSharing(Map<String, String> params, StandInWorld world) {
        int own = ownAlliance(world);
        int type;
        try {
            type = Integer.parseInt(params.getOrDefault("sharingType", ""));
        } catch (NumberFormatException e) {
            throw new StandInWorld.ActionRefused("Invalid parameter sharingType.");
        }
        List<String> ids = ids(params.get("allianceIdArray"), "allianceIdArray");
        synchronized (world) {
            State state = state(world);
            for (String id : ids) {
                if (!String.valueOf(StandInAlliance.OTHER_ALLIANCE_ID).equals(id) || own == StandInAlliance.OTHER_ALLIANCE_ID) {
                    throw new StandInWorld.ActionRefused("This alliance does not exist.");
                }
                if (find(state, own, StandInAlliance.OTHER_ALLIANCE_ID) != null) {
                    throw new StandInWorld.ActionRefused("There is already a sharing with this alliance.");
                }
                String sharingId = "S" + state.nextId++;
                state.sharings.put(sharingId, new Sharing(sharingId, own, StandInAlliance.OTHER_ALLIANCE_ID, type));
            }
        }
    }

    /** The other alliance asks the player's alliance for a sharing (a world event; nothing of the client's sends it). */
    public static void requestFromOthers(StandInWorld world) {
        int own = ownAlliance(world);
        synchronized (world) {
            State state = state(world);
            if (find(state, own, StandInAlliance.OTHER_ALLIANCE_ID) == null) {
                String sharingId = "S" + state.nextId++;
                state.sharings.put(sharingId, new Sharing(sharingId, StandInAlliance.OTHER_ALLIANCE_ID, own, 1));
            }
        }
    }

    /** AllianceSharingAction/acceptSharing [sharingIdArray]: requests made to the player's alliance are accepted. */
    static void acceptSharing(Map<String, String> params, StandInWorld world) {
        int own = ownAlliance(world);
        synchronized (world) {
            for (String id : ids(params.get("sharingIdArray"), "sharingIdArray")) {
                Sharing sharing = state(world).sharings.get(id);
                if (sharing == null || sharing.destination != own || sharing.accepted) {
                    throw new StandInWorld.ActionRefused("There is no such sharing request.");
                }
                sharing.accepted = true;
            }
        }
    }

    /** AllianceSharingAction/deleteSharing [sharingIdArray]: the player's alliance ends these sharings or requests. */
    static void deleteSharing(Map<String, String> params, StandInWorld world) {
        int own = ownAlliance(world);
        synchronized (world) {
            State state = state(world);
            for (String id : ids(params.get("sharingIdArray"), "sharingIdArray")) {
                Sharing sharing = state.sharings.get(id);
                if (sharing == null || sharing.source != own && sharing.destination != own) {
                    throw new StandInWorld.ActionRefused("There is no such sharing.");
                }
                state.sharings.remove(id);
            }
        }
    }

    /** The ids of the sharings of the player's alliance that are accepted (for tests' checks). */
    public static List<String> accepted(StandInWorld world) {
        int own = world.alliance().getAllianceId();
        List<String> accepted = new ArrayList<>();
        synchronized (world) {
            for (Sharing sharing : state(world).sharings.values()) {
                if (sharing.accepted && (sharing.source == own || sharing.destination == own)) {
                    accepted.add(sharing.id);
                }
            }
        }
        return accepted;
    }

    /** Puts the sharings of the player's alliance into a session answer (after StandInAlliance put the alliance). */
    static void addTo(StandInWorld world, NSDictionary root) {
        int own = world.alliance().getAllianceId();
        NSDictionary data = (NSDictionary) root.get("Data");
        if (own <= 0 || data.get("Alliance") == null) {
            return;
        }
        NSDictionary alliance = null;
        for (NSObject o : ((NSArray) data.get("Alliance")).getArray()) {
            if (((NSNumber) ((NSDictionary) o).get("id")).intValue() == own) {
                alliance = (NSDictionary) o;
            }
        }
        if (alliance == null) {
            return;
        }
        List<NSObject> entries = new ArrayList<>();
        List<NSObject> sources = new ArrayList<>();
        List<NSObject> destinations = new ArrayList<>();
        synchronized (world) {
            for (Sharing sharing : state(world).sharings.values()) {
                if (sharing.source != own && sharing.destination != own) {
                    continue;
                }
                NSDictionary entry = new NSDictionary();
                entry.put("id", sharing.id);
                entry.put("sourceAlliance", sharing.source);
                entry.put("destinationAlliance", sharing.destination);
                entry.put("accepted", sharing.accepted);
                entry.put("type", sharing.type);
                entries.add(entry);
                (sharing.source == own ? sources : destinations).add(new NSString(sharing.id));
            }
        }
        data.put("AllianceSharing", new NSArray(entries.toArray(new NSObject[0])));
        alliance.put("allianceSharingSourceArray", new NSArray(sources.toArray(new NSObject[0])));
        alliance.put("allianceSharingDestinationArray", new NSArray(destinations.toArray(new NSObject[0])));
    }

    private static Sharing find(State state, int own, int other) {
        for (Sharing sharing : state.sharings.values()) {
            if (sharing.source == own && sharing.destination == other || sharing.source == other && sharing.destination == own) {
                return sharing;
            }
        }
        return null;
    }

    private static int ownAlliance(StandInWorld world) {
        int own = world.alliance().getAllianceId();
        if (own <= 0) {
            throw new StandInWorld.ActionRefused("You are not a member of an alliance.");
        }
        return own;
    }

    /** A list parameter "(a,b)" (CsvBuilder); an empty one is refused. */
    private static List<String> ids(String value, String name) {
        List<String> ids = new ArrayList<>();
        for (String id : (value == null ? "" : value).replace("(", "").replace(")", "").split(",")) {
            if (!id.trim().isEmpty()) {
                ids.add(id.trim().replace("\"", ""));
            }
        }
        if (ids.isEmpty()) {
            throw new StandInWorld.ActionRefused("Invalid parameter " + name + ".");
        }
        return ids;
    }
}
