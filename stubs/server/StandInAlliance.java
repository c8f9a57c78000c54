package server;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSNumber;
import com.dd.plist.NSObject;

/**
 * Stand-in game server for local runs and tests (not the game's server): its part for alliances.
 * The world's one player can found an alliance ({@code AllianceAction/createAlliance}), change its
 * name or description ({@code changeAllianceData}), leave it ({@code leaveAlliance}) or disband it
 * ({@code disbandAlliance}); an alliance whose last member leaves is gone. The session answer carries
 * the player's alliance and permission, the habitat's alliance and the alliance itself, with the keys
 * that the client's BkServerPlayer, BkServerHabitat and BkServerAlliance extractors read, and the
 * alliance name and description limits in its default values.
 */
public final class StandInAlliance {

    static final int NAME_LENGTH_MIN = 3;
    static final int NAME_LENGTH_MAX = 30;
    static final int DESCRIPTION_LENGTH = 2000;
    /** The founder's permission: every alliance permission bit (AlliancePermission, bits 0 to 10). */
    static final int LEADER_PERMISSION = (1 << 11) - 1;

    private int nextAllianceId = 100;
    /** The player's alliance, or -1. */
    private int allianceId = -1;
    private String name;
    private String description = "";
    /** What the alliance owns beside its members (StandInAllianceWorld); a new alliance starts a new one. */
    private StandInAllianceWorld world = new StandInAllianceWorld();

    /** The id of the player's alliance, or -1 when the player is in none. */
    public synchronized int getAllianceId() {
        return allianceId;
    }

    /** The alliance's buildings, regions, tournaments ... (the player's alliance; a new one after each founding). */
    public synchronized StandInAllianceWorld world() {
        return world;
    }

    /** AllianceAction/createAlliance [id (the founding player), name]. */
    public synchronized void create(String playerId, String allianceName) {
        if (!String.valueOf(StandInWorld.PLAYER_ID).equals(playerId)) {
            throw new StandInWorld.ActionRefused("Invalid parameter id.");
        }
        if (allianceId > 0) {
            throw new StandInWorld.ActionRefused("You are already a member of an alliance.");
        }
        allianceId = nextAllianceId++;
        world = new StandInAllianceWorld();
        name = checkName(allianceName);
        description = "";
    }

    /** AllianceAction/changeAllianceData [name] or [descriptionText]: only the keys that are sent change. */
    public synchronized void changeData(String newName, String newDescription) {
        checkMember();
        if (newName != null) {
            name = checkName(newName);
        }
        if (newDescription != null) {
            if (newDescription.length() > DESCRIPTION_LENGTH) {
                throw new StandInWorld.ActionRefused("The description is too long.");
            }
            description = newDescription;
        }
    }

    /** AllianceAction/leaveAlliance: the player is the only member, so the alliance goes with the player. */
    public synchronized void leave() {
        checkMember();
        allianceId = -1;
    }

    /** AllianceAction/disbandAlliance [id]. */
    public synchronized void disband(String id) {
        checkMember();
        if (!String.valueOf(allianceId).equals(id)) {
            throw new StandInWorld.ActionRefused("Invalid parameter id.");
        }
        allianceId = -1;
    }

    /** Puts the alliance state into a session answer (its Data's Player and Habitat, Alliance, defaultValues). */
    synchronized void addTo(NSDictionary root) {
        NSDictionary defaults = (NSDictionary) root.get("defaultValues");
        defaults.put("allianceNameLengthMin", NAME_LENGTH_MIN);
        defaults.put("allianceNameLengthMax", NAME_LENGTH_MAX);
        defaults.put("Alliance.descriptionText.length", DESCRIPTION_LENGTH);
        NSDictionary data = (NSDictionary) root.get("Data");
        NSDictionary player = (NSDictionary) ((NSArray) data.get("Player")).objectAtIndex(0);
        player.put("alliance", allianceId);
        player.put("alliancePermission", allianceId > 0 ? LEADER_PERMISSION : 0);
        int habitatCount = 0;
        for (NSObject habitat : ((NSArray) data.get("Habitat")).getArray()) {
            ((NSDictionary) habitat).put("allianceId", allianceId);
            habitatCount++;
        }
        if (allianceId <= 0) {
            return;
        }
        int points = ((NSNumber) player.get("points")).intValue();
        NSDictionary counts = new NSDictionary();
        counts.put("0", habitatCount); // castles (public habitat type 0)
        NSDictionary alliance = new NSDictionary();
        alliance.put("id", allianceId);
        alliance.put("name", name);
        alliance.put("descriptionText", description);
        alliance.put("points", points);
        alliance.put("pointsAverage", points);
        alliance.put("rank", 1);
        alliance.put("rankAverage", 1);
        alliance.put("playerArray", ints(StandInWorld.PLAYER_ID));
        alliance.put("leaderArray", ints(StandInWorld.PLAYER_ID));
        alliance.put("invitedPlayerArray", ints());
        alliance.put("applicantArray", ints());
        alliance.put("diplomacyToArray", new NSArray());
        alliance.put("allianceReportArray", new NSArray());
        alliance.put("countForumThreads", 0);
        alliance.put("habitatCountByTypeDictionary", counts);
        alliance.put("ownedRegionArray", ints());
        alliance.put("regionCountryArray", new NSArray());
        world.addTo(root, alliance, player);
        data.put("Alliance", new NSArray(alliance));
    }

    private void checkMember() {
        if (allianceId <= 0) {
            throw new StandInWorld.ActionRefused("You are not a member of an alliance.");
        }
    }

    private static String checkName(String value) {
        String trimmed = value == null ? "" : value.trim();
        if (trimmed.length() < NAME_LENGTH_MIN || trimmed.length() > NAME_LENGTH_MAX) {
            throw new StandInWorld.ActionRefused("The alliance name must have " + NAME_LENGTH_MIN + " to "
                    + NAME_LENGTH_MAX + " characters.");
        }
        return trimmed;
    }

    private static NSArray ints(int... values) {
        NSArray array = new NSArray(values.length);
        for (int i = 0; i < values.length; i++) {
            array.setValue(i, values[i]);
        }
        return array;
    }
}
