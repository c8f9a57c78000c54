package server;

import com.dd.plist.NSArray;
import com.dd.plist.NSDate;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSNumber;
import com.dd.plist.NSObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in game server (not the game's server): its part for the alliance's castle reservations. The
 * player's alliance ({@link StandInAlliance}) keeps reservations of the habitats of others (the neighbour's
 * and the free castle, {@link StandInMap}); the player leads the alliance and so manages them.
 * <ul>
 * <li>Every session answer carries the alliance's reservations ({@code HabitatReservation}: id, player, habitat,
 * status 0 inquired, 1 accepted, 2 taken, reservationDate, expirationDate) and the alliance's
 * {@code habitatReservationArray} and reservation settings (number per player, duration in days).</li>
 * <li>{@code HabitatReservationAction/makeInquiry [player, habitatID]}: the player asks to reserve the habitat
 * (status 0); a member has at most the alliance's number of reservations, a habitat one.</li>
 * <li>{@code AllianceAction/applyHabitatReservationSettings [player, habitatReservationSettingNumber,
 * habitatReservationSettingDuration]}: the alliance's reservations per member and their duration in days (a new
 * alliance starts with 2 and 14).</li>
 * <li>{@code HabitatReservationAction/changeStatusOfEntry [player, habitatReservationID, status]}: the entry
 * gets the status (1 accepted, 2 taken); accepting starts its duration.</li>
 * <li>{@code HabitatReservationAction/deleteEntries [habitatReservationIDArray]}: the alliance's entries are removed
 * (withdrawn, released or deleted from the list).</li>
 * <li>{@code HabitatReservationAction/assignReservations [playerIDhabitatIDArrayDictionary "{1=(21);}"]}: the leader
 * gives the members reservations of these habitats, accepted at once (the rules of makeInquiry).</li>
 * <li>{@code HabitatAction/habitatInformation [id]}: the habitat's entry (Data.Habitat) and its owner's (Data.Player)
 * as the session carries them.</li>
 * </ul>
 */
public final class StandInTroops {

    /** The alliance's settings at its founding: reservations per member, their duration in days. */
    static final int RESERVATIONS_PER_PLAYER = 2;
    static final int RESERVATION_DAYS = 14;

    private static final class Reservation {
        final int id;
        final int alliance;
        final int player;
        final int habitat;
        int status;
        long date;

        Reservation(int id, int alliance, int player, int habitat, long date) {
            this.id = id;
            this.alliance = alliance;
            this.player = player;
            this.habitat = habitat;
            this.date = date;
        }
    }

    private final StandInWorld world;
    private final Map<Integer, Reservation> reservations = new LinkedHashMap<>();
    private int nextId = 1;
    /** The alliance whose settings these are, and the settings. */
    private int settingsAlliance = -1;
    private int perPlayer = RESERVATIONS_PER_PLAYER;
    private int days = RESERVATION_DAYS;

    StandInTroops(StandInWorld world) {
        this.world = world;
    }

    /** Adds the alliance's reservations to the session's data. */
    synchronized void addTo(NSDictionary data) {
        int alliance = world.alliance().getAllianceId();
        resetSettingsFor(alliance);
        List<NSObject> entries = new ArrayList<>();
        List<NSObject> ids = new ArrayList<>();
        for (Reservation r : reservations.values()) {
            if (r.alliance != alliance) {
                continue;
            }
            NSDictionary d = new NSDictionary();
            d.put("id", r.id);
            d.put("player", r.player);
            d.put("habitat", r.habitat);
            d.put("status", r.status);
            d.put("reservationDate", new NSDate(new Date(r.date)));
            d.put("expirationDate", new NSDate(new Date(r.date + days * 24L * 3600 * 1000)));
            d.put("hasClash", false);
            entries.add(d);
            ids.add(new NSNumber(r.id));
        }
        data.put("HabitatReservation", new NSArray(entries.toArray(new NSObject[0])));
        NSObject alliances = data.get("Alliance");
        if (alliances instanceof NSArray) {
            for (NSObject o : ((NSArray) alliances).getArray()) {
                NSDictionary a = (NSDictionary) o;
                if (((NSNumber) a.get("id")).intValue() == alliance) {
                    a.put("habitatReservationArray", new NSArray(ids.toArray(new NSObject[0])));
                    a.put("settingNumberOfPlayerHabitatReservation", perPlayer);
                    a.put("settingDurationOfPlayerHabitatReservation", days);
                }
            }
        }
    }

    /** HabitatReservationAction/makeInquiry [player, habitatID]. */
    synchronized void makeInquiry(Map<String, String> params) {
        int player = number(params.get("player"), "player");
        int habitat = number(params.get("habitatID"), "habitatID");
        int alliance = world.alliance().getAllianceId();
        if (alliance <= 0 || player != StandInWorld.PLAYER_ID) {
            throw new StandInWorld.ActionRefused("Only members of an alliance can reserve castles.");
        }
        if (habitat != StandInMap.NEIGHBOUR_HABITAT_ID && habitat != StandInMap.FREE_HABITAT_ID) {
            throw new StandInWorld.ActionRefused("This castle cannot be reserved.");
        }
        int own = 0;
        for (Reservation r : reservations.values()) {
            if (r.alliance == alliance && r.habitat == habitat && r.status != 2) {
                throw new StandInWorld.ActionRefused("This castle is already reserved.");
            }
            own += r.alliance == alliance && r.player == player && r.status != 2 ? 1 : 0;
        }
        resetSettingsFor(alliance);
        if (own >= perPlayer) {
            throw new StandInWorld.ActionRefused("You have reached the number of reservations of your alliance.");
        }
        int id = nextId++;
        reservations.put(id, new Reservation(id, alliance, player, habitat, System.currentTimeMillis()));
    }

    /** HabitatReservationAction/changeStatusOfEntry [player, habitatReservationID, status 1 accepted or 2 taken]. */
    synchronized void changeStatusOfEntry(Map<String, String> params) {
        Reservation r = reservations.get(number(params.get("habitatReservationID"), "habitatReservationID"));
        int status = number(params.get("status"), "status");
        if (r == null || r.alliance != world.alliance().getAllianceId()) {
            throw new StandInWorld.ActionRefused("This reservation does not exist.");
        }
        if (status != 1 && status != 2) {
            throw new StandInWorld.ActionRefused("Invalid parameter status.");
        }
        if (status == 1 && r.status != 1) {
            r.date = System.currentTimeMillis(); // the duration runs from the acceptance
        }
        r.status = status;
    }

    /** HabitatReservationAction/deleteEntries [habitatReservationIDArray "(1,2)"]: the alliance's entries are removed. */
    synchronized void deleteEntries(Map<String, String> params) {
        String ids = params.getOrDefault("habitatReservationIDArray", "").replaceAll("[()\\s]", "");
        List<Reservation> deleted = new ArrayList<>();
        for (String id : ids.isEmpty() ? new String[0] : ids.split(",")) {
            Reservation r = reservations.get(number(id, "habitatReservationIDArray"));
            if (r == null || r.alliance != world.alliance().getAllianceId()) {
                throw new StandInWorld.ActionRefused("This reservation does not exist.");
            }
            deleted.add(r);
        }
        deleted.forEach(r -> reservations.remove(r.id));
    }

    /**
     * HabitatReservationAction/assignReservations [playerIDhabitatIDArrayDictionary "{1=(21,20);}"]: the leader of the
     * founded alliance gives each member reservations of the habitats, accepted at once.
     */
    synchronized void assignReservations(Map<String, String> params) {
        int alliance = world.alliance().getAllianceId();
        if (alliance <= 0 || alliance == StandInAlliance.OTHER_ALLIANCE_ID) {
            throw new StandInWorld.ActionRefused("You may not assign the reservations of your alliance.");
        }
        String dictionary = params.getOrDefault("playerIDhabitatIDArrayDictionary", "").replaceAll("[{}\\s]", "");
        for (String pair : dictionary.split(";")) {
            String[] playerHabitats = pair.split("=", 2);
            if (playerHabitats.length != 2) {
                throw new StandInWorld.ActionRefused("Invalid parameter playerIDhabitatIDArrayDictionary.");
            }
            Map<String, String> inquiry = new LinkedHashMap<>();
            inquiry.put("player", playerHabitats[0]);
            for (String habitat : playerHabitats[1].replaceAll("[()]", "").split(",")) {
                inquiry.put("habitatID", habitat);
                makeInquiry(inquiry);
                reservations.get(nextId - 1).status = 1; // assigned: accepted at once
            }
        }
    }

    /**
     * HabitatAction/habitatInformation [id]: the habitat's entry (Data.Habitat) and its owner's (Data.Player) from
     * the session's data.
     */
    static NSDictionary habitatInformation(String id, NSDictionary session) {
        int habitatId = number(id, "id");
        NSDictionary data = (NSDictionary) session.get("Data");
        NSDictionary answer = new NSDictionary();
        for (NSObject o : ((NSArray) data.get("Habitat")).getArray()) {
            if (((NSNumber) ((NSDictionary) o).get("id")).intValue() == habitatId) {
                answer.put("Habitat", new NSArray(o));
                int owner = ((NSNumber) ((NSDictionary) o).get("player")).intValue();
                List<NSObject> players = new ArrayList<>();
                for (NSObject p : ((NSArray) data.get("Player")).getArray()) {
                    if (((NSNumber) ((NSDictionary) p).get("id")).intValue() == owner) {
                        players.add(p);
                    }
                }
                answer.put("Player", new NSArray(players.toArray(new NSObject[0])));
                NSDictionary root = new NSDictionary();
                root.put("Data", answer);
                return root;
            }
        }
        throw new StandInWorld.ActionRefused("This castle does not exist.");
    }

    /**
     * AllianceAction/applyHabitatReservationSettings [player, habitatReservationSettingNumber,
     * habitatReservationSettingDuration]: the alliance's reservations per member and their duration in days.
     */
    synchronized void applySettings(Map<String, String> params) {
        int number = number(params.get("habitatReservationSettingNumber"), "habitatReservationSettingNumber");
        int duration = number(params.get("habitatReservationSettingDuration"), "habitatReservationSettingDuration");
        int alliance = world.alliance().getAllianceId();
        if (alliance <= 0 || number(params.get("player"), "player") != StandInWorld.PLAYER_ID) {
            throw new StandInWorld.ActionRefused("Only members of an alliance can change its reservations.");
        }
        if (number < 0 || duration <= 0) {
            throw new StandInWorld.ActionRefused("Invalid reservation settings.");
        }
        resetSettingsFor(alliance);
        perPlayer = number;
        days = duration;
    }

    /** A newly founded alliance starts with the default settings. */
    private void resetSettingsFor(int alliance) {
        if (alliance != settingsAlliance) {
            settingsAlliance = alliance;
            perPlayer = RESERVATIONS_PER_PLAYER;
            days = RESERVATION_DAYS;
        }
    }

    private static int number(String value, String name) {
        try {
            return Integer.parseInt(value.trim());
        } catch (RuntimeException e) {
            throw new StandInWorld.ActionRefused("Invalid parameter " + name + ".");
        }
    }
}
