package server;

import com.dd.plist.NSArray;
import com.dd.plist.NSDate;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSNumber;
import com.dd.plist.NSObject;
import com.dd.plist.NSString;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * Stand-in game server for local runs and tests (not the game's server): its part for alliances.
 * The world's one player can found an alliance ({@code AllianceAction/createAlliance}), change its
 * name or description ({@code changeAllianceData}), leave it ({@code leaveAlliance}) or disband it
 * ({@code disbandAlliance}); an alliance whose last member leaves is gone. The session answer carries
 * the player's alliance and permission, the habitat's alliance and the alliance itself, with the keys
 * that the client's BkServerPlayer, BkServerHabitat and BkServerAlliance extractors read, and the
 * alliance name and description limits in its default values.
 * <p>
 * The world holds one other alliance ("The Others", led by a player of its own). Its leader can
 * invite the player ({@link #inviteFromOthers()}); the player accepts ({@code acceptInvitation},
 * and is then a plain member who may send mass mail) or declines ({@code declineInvitation}) an invitation, applies to it
 * ({@code apply}) or revokes the application ({@code revokeApplication}); {@code allianceInformation}
 * answers the session with that alliance in full (description, members). An alliance the player is
 * invited to or applied to is in every session answer in short (without description).
 * <p>
 * The founder sets the diplomatic relation of the alliance to the other one
 * ({@code setDiplomaticRelation}: -1 enemy, 1 non-aggression, 2 alliance, 3 vassal; 0 neutral ends
 * it); the session answer ({@code diplomaticRelations} too) carries the relations as the
 * alliance's diplomacyToArray and the Data's Diplomacy list (BkServerDiplomacy).
 * <p>
 * Alliance help in the other alliance: its leader takes part and needs help until an hour after
 * the world started, up to {@link #HELP_POINTS_LIMIT} help points; {@code needyMembers} answers the
 * session with the members' AllianceHelpPlayer entries, {@code helpMember} (free; once per helped
 * member) and {@code helpAllMembersForFree} (open from the world's start: the request's freeTimerEnd) give the
 * leader a help point, {@code acceptAllianceHelp} lets the player take part. The inbox overview counts the members
 * who need help and tells when that last changed; in the founded alliance {@code needyMembers} answers its members,
 * none of whom asks for help.
 * <p>
 * The support bridge (WelveRaAction) of the player's own habitats: {@code view} answers the
 * habitat's bridge (BkServerWelveRa: key, published, welveRaInfo with the comment, entries with
 * its rounds); {@code saveWithIdent} saves it (it gets its key) with the rounds' states it changes,
 * {@code publish} / {@code unpublish} show it to the alliance or not, {@code addComment} sets its
 * comment, {@code calculateFromTransits} sets the rounds' states from the support on its way to
 * the habitat. A habitat has no bridge until one of these makes it. A bridge has rounds while the
 * neighbour's attack on the habitat ({@link #attackOnHabitat()}, a world event) is on its way: the
 * battle rounds from its arrival, {@link #ROUND_MINUTES} minutes apart. {@code saveSettings} keeps
 * the player's bridge settings (welveRaDiplomacyFilterArray, welveRaRequiredUnitAmountOffset);
 * {@code publishClash} / {@code publishClashes} call the alliance to help habitats under attack
 * (the alliance's postedClashWelveRaPrimaryKeysArray). The session's defaults offer the bridge (featureWelveRa), its
 * comment, the mass call for help and the bridge's own call (featureAllianceClashes). Each attack on the habitat is a clash of its own id; a bridge
 * published in an alliance while the attack is on its way is reported to the alliance (report type 17,
 * its variables habitatID and allianceClashID), and {@code viewByClash [allianceClashID]} answers the
 * published bridge of that clash.
 * <p>
 * The founded alliance's news: a change of its description is reported (alliance report type 32,
 * sent by the player), and so is a change of a diplomatic relation (type 7; its variables the other alliance, the new
 * and the old relation); {@code AllianceReportAction/allianceReportArray} answers the session with
 * the news of the types the player reads as the Data's AllianceReport list (BkServerAllianceReport), and the inbox
 * overview carries them too. {@code reportSettings} answers those types (every report type at first),
 * {@code setReportSettings} sets them (the news filter). An alliance that ends takes its news with it.
 * <p>
 * The map's neighbour may apply to the founded alliance ({@link #applicationFromNeighbour()}, a world
 * event): the alliance's applicantArray lists the applicants. The founder accepts ({@code acceptApplication}:
 * the neighbour becomes a member without permissions) or declines ({@code declineApplication}) an application,
 * invites the neighbour ({@code sendInvitation}, the alliance's invitedPlayerArray) or revokes the invitation
 * ({@code cancelInvitation}), dismisses a member ({@code dismissPlayer}) or sets a member's permission
 * ({@code setPermission}); the neighbour's session entry carries the alliance and permission of a member.
 */
public final class StandInAlliance {

    static final int NAME_LENGTH_MIN = 3;
    static final int NAME_LENGTH_MAX = 30;
    static final int DESCRIPTION_LENGTH = 2000;
    /** The founder's permission: every alliance permission bit (AlliancePermission, bits 0 to 10). */
    static final int LEADER_PERMISSION = (1 << 11) - 1;

    /** A plain member's permission in the other alliance: mass mail (AlliancePermission bit 3). */
    static final int MEMBER_PERMISSION = 1 << 3;
    public static final int OTHER_ALLIANCE_ID = 50;
    public static final String OTHER_NAME = "The Others";
    static final String OTHER_DESCRIPTION = "We are the others.";
    static final int OTHER_LEADER_ID = 51;

    private int nextAllianceId = 100;
    private final Set<Integer> invitations = new TreeSet<>();
    private final Set<Integer> applications = new TreeSet<>();
    /** The founded alliance's relations: target alliance id to relationship. */
    private final Map<Integer, Integer> relations = new TreeMap<>();
    static final int HELP_POINTS_LIMIT = 5;
    /** The points a player needs to help (the world's player starts with more). */
    static final int HELP_REQUIRED_POINTS = 20;
    /** The world's start: the leader's help request began then, and its free help's waiting time ended then. */
    private final long helpStart = System.currentTimeMillis();
    private final long helpEnd = helpStart + 3_600_000L;
    private int leaderHelpPoints;
    /** When the other alliance's help last changed: the leader's request (the world's start), a help, the player's taking part. */
    private long helpChanged = helpStart;
    private boolean helpedLeader;
    private boolean playerTakesPart;
    /** The players who applied to the founded alliance. */
    private final Set<Integer> applicants = new TreeSet<>();
    /** The founded alliance's members beside the player: player id to alliance permission. */
    private final Map<Integer, Integer> members = new TreeMap<>();
    /** The players whom the founded alliance invited. */
    private final Set<Integer> invitedPlayers = new TreeSet<>();
    /** The founded alliance's news (alliance reports), oldest first. */
    private final List<NSDictionary> news = new ArrayList<>();
    /** The news types the player reads (the news filter; every report type, 1 to 38, at first). */
    private final Set<Integer> newsTypes = new TreeSet<>(java.util.stream.IntStream.rangeClosed(1, 38).boxed()
            .collect(java.util.stream.Collectors.toSet()));
    private int nextNewsId = 1;
    /** The support bridges by habitat id. */
    private final Map<Integer, Bridge> bridges = new TreeMap<>();
    /** The battle rounds of an attack that a bridge plans, and the minutes between them. */
    static final int BRIDGE_ROUNDS = 3;
    static final int ROUND_MINUTES = 30;
    /** The arrival of the neighbour's attack on the player's habitat, or 0. */
    private long attackArrival;
    /** The clash id of the latest attack on the player's habitat, or 0. */
    private int attackClashId;
    /** The player's bridge settings: the diplomacy levels (null: not saved yet) and the unit amount offset. */
    private int[] bridgeDiplomacyFilter;
    private int bridgeUnitAmountOffset;
    /** The habitats for which the player called the alliance to help. */
    private final Set<Integer> calledForHelp = new TreeSet<>();

    /** One habitat's support bridge. */
    public static final class Bridge {
        public final String key;
        public boolean published;
        public String comment;
        long commentChanged;
        /** The state of each round (0 none, 1 or 2 as the client plans it). */
        public final int[] roundStates = new int[BRIDGE_ROUNDS];

        Bridge(String key) {
            this.key = key;
        }
    }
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
        name = checkName(allianceName);
        allianceId = nextAllianceId++;
        news.clear();
        applicants.clear();
        members.clear();
        invitedPlayers.clear();
        world = new StandInAllianceWorld();
        description = "";
    }

    /** The other alliance's leader invites the player (a world event; nothing of the client's sends it). */
    public synchronized void inviteFromOthers() {
        invitations.add(OTHER_ALLIANCE_ID);
    }

    /** The alliances that invited the player / that the player applied to. */
    public synchronized Set<Integer> invitations() {
        return new TreeSet<>(invitations);
    }

    public synchronized Set<Integer> applications() {
        return new TreeSet<>(applications);
    }

    /** AllianceAction/apply [id]. */
    public synchronized void apply(String id) {
        int other = checkOther(id);
        if (allianceId == other) {
            throw new StandInWorld.ActionRefused("You are already a member of this alliance.");
        }
        applications.add(other);
    }

    /** AllianceAction/revokeApplication [id]. */
    public synchronized void revokeApplication(String id) {
        if (!applications.remove(checkOther(id))) {
            throw new StandInWorld.ActionRefused("You have not applied to this alliance.");
        }
    }

    /** AllianceAction/acceptInvitation [id]: the player joins the alliance; other invitations and applications go. */
    public synchronized void acceptInvitation(String id) {
        int other = checkOther(id);
        if (!invitations.contains(other)) {
            throw new StandInWorld.ActionRefused("This alliance has not invited you.");
        }
        if (allianceId > 0) {
            throw new StandInWorld.ActionRefused("You are already a member of an alliance.");
        }
        allianceId = other;
        invitations.clear();
        applications.clear();
    }

    /** AllianceAction/declineInvitation [id]. */
    public synchronized void declineInvitation(String id) {
        if (!invitations.remove(checkOther(id))) {
            throw new StandInWorld.ActionRefused("This alliance has not invited you.");
        }
    }

    /** AllianceAction/allianceInformation [id]: the session with the asked alliance in full. */
    public synchronized NSDictionary information(String id, NSDictionary session) {
        NSDictionary data = (NSDictionary) session.get("Data");
        if (!String.valueOf(OTHER_ALLIANCE_ID).equals(id)) {
            if (allianceId <= 0 || !String.valueOf(allianceId).equals(id)) {
                throw new StandInWorld.ActionRefused("This alliance does not exist.");
            }
            return session; // the player's own alliance is in every session answer in full
        }
        putOther(data, true);
        return session;
    }

    /** AllianceAction/setDiplomaticRelation [id (the other alliance), diplomaticValue]. */
    public synchronized void setRelation(String id, String diplomaticValue) {
        checkMember();
        checkFounder();
        int other = checkOther(id);
        int value;
        try {
            value = Integer.parseInt(diplomaticValue);
        } catch (NumberFormatException e) {
            throw new StandInWorld.ActionRefused("Invalid parameter diplomaticValue.");
        }
        if (value < -1 || value > 3) {
            throw new StandInWorld.ActionRefused("Invalid parameter diplomaticValue.");
        }
        Integer old = value == 0 ? relations.remove(other) : relations.put(other, value);
        NSDictionary target = new NSDictionary();
        target.put("id", other);
        target.put("name", OTHER_NAME);
        NSDictionary variables = new NSDictionary();
        variables.put("alliance", target);
        variables.put("newDiplomaticRelation", value);
        variables.put("oldDiplomaticRelation", old == null ? 0 : old);
        addNews(7).put("variables", variables); // DIPLOMACY_CHANGED
    }

    /** The founded alliance's relations (target alliance id to relationship). */
    public synchronized Map<Integer, Integer> relations() {
        return new TreeMap<>(relations);
    }

    /**
     * AllianceAction/needyMembers [allianceId]: the session with the alliance's AllianceHelpPlayer entries; in the
     * founded alliance its members, none of whom asked for help (no help runs: no endDate).
     */
    public synchronized NSDictionary needyMembers(String id, NSDictionary session) {
        checkMember();
        if (!String.valueOf(allianceId).equals(id)) {
            throw new StandInWorld.ActionRefused("Invalid parameter allianceId.");
        }
        List<NSObject> entries = new ArrayList<>();
        NSDictionary own = helpPlayer(StandInWorld.PLAYER_ID, "Tester", playerTakesPart, 0);
        if (allianceId == OTHER_ALLIANCE_ID) {
            NSDictionary leader = helpPlayer(OTHER_LEADER_ID, "Other Leader", true, leaderHelpPoints);
            leader.put("helpState", helpedLeader ? 2 : 0);
            entries.add(leader);
            entries.add(own);
        } else {
            own.put("alliancePermission", LEADER_PERMISSION);
            entries.add(own);
            members.forEach((member, permission) -> {
                NSDictionary entry = helpPlayer(member, "Neighbour", false, 0);
                entry.put("alliancePermission", permission);
                entries.add(entry);
            });
            entries.forEach(entry -> ((NSDictionary) entry).remove("endDate"));
        }
        ((NSDictionary) session.get("Data")).put("AllianceHelpPlayer", new NSArray(entries.toArray(new NSObject[0])));
        return session;
    }

    /**
     * ProfileAction/inboxOverview's alliance help: how many members of the player's alliance need help (take part
     * while their help runs: the other alliance's leader below the points limit, the player when taking part; none
     * in the founded alliance) and when that last changed.
     */
    synchronized void addHelpTo(NSDictionary overview) {
        if (allianceId <= 0) {
            return;
        }
        boolean running = allianceId == OTHER_ALLIANCE_ID && System.currentTimeMillis() < helpEnd;
        overview.put("allianceHelpMemberCount", !running ? 0
                : (leaderHelpPoints < HELP_POINTS_LIMIT ? 1 : 0) + (playerTakesPart ? 1 : 0));
        overview.put("allianceHelpLastChangeDate", new NSDate(new Date(helpChanged)));
    }

    /** AllianceAction/helpMember [helpedPlayerId]: the player helps the other alliance's leader (free). */
    public synchronized void helpMember(String helpedPlayerId) {
        checkMember();
        if (allianceId != OTHER_ALLIANCE_ID || !String.valueOf(OTHER_LEADER_ID).equals(helpedPlayerId)) {
            throw new StandInWorld.ActionRefused("This player does not need help.");
        }
        if (helpedLeader || leaderHelpPoints >= HELP_POINTS_LIMIT) {
            throw new StandInWorld.ActionRefused("You have already helped this player.");
        }
        helpedLeader = true;
        leaderHelpPoints++;
        helpChanged = System.currentTimeMillis();
    }

    /** AllianceAction/helpAllMembersForFree: every member that still needs the player's help gets it. */
    public synchronized void helpAll() {
        checkMember();
        if (allianceId == OTHER_ALLIANCE_ID && !helpedLeader && leaderHelpPoints < HELP_POINTS_LIMIT) {
            helpedLeader = true;
            leaderHelpPoints++;
            helpChanged = System.currentTimeMillis();
        }
    }

    /** AllianceAction/acceptAllianceHelp [playerId, state]: the player takes part in the help or not. */
    public synchronized void acceptHelp(String playerId, String state) {
        checkMember();
        if (!String.valueOf(StandInWorld.PLAYER_ID).equals(playerId)) {
            throw new StandInWorld.ActionRefused("Invalid parameter playerId.");
        }
        playerTakesPart = "true".equals(state) || "1".equals(state);
        helpChanged = System.currentTimeMillis();
    }

    /** The help points that the other alliance's leader got. */
    public synchronized int leaderHelpPoints() {
        return leaderHelpPoints;
    }

    private NSDictionary helpPlayer(int id, String nick, boolean participant, int helpPoints) {
        NSDictionary player = new NSDictionary();
        player.put("id", id);
        player.put("nick", nick);
        player.put("points", id == OTHER_LEADER_ID ? 500 : 10);
        player.put("participant", participant);
        player.put("helpState", 0);
        player.put("helpPoints", helpPoints);
        player.put("helpPointsLimit", HELP_POINTS_LIMIT);
        player.put("alliancePermission", id == OTHER_LEADER_ID ? LEADER_PERMISSION : MEMBER_PERMISSION);
        player.put("endDate", new NSDate(new Date(helpEnd)));
        player.put("freeTimerEnd", new NSDate(new Date(helpStart)));
        return player;
    }

    /** The map's neighbour applies to the player's founded alliance (a world event; the client does not send it). */
    public synchronized void applicationFromNeighbour() {
        checkMember();
        checkFounder();
        applicants.add(StandInMap.NEIGHBOUR_PLAYER_ID);
    }

    /** AllianceAction/sendInvitation [id]: the founded alliance invites the map's neighbour. */
    public synchronized void sendInvitation(String id) {
        int player = checkNeighbour(id);
        if (members.containsKey(player)) {
            throw new StandInWorld.ActionRefused("This player is already a member of your alliance.");
        }
        if (!invitedPlayers.add(player)) {
            throw new StandInWorld.ActionRefused("You have already invited this player.");
        }
    }

    /** AllianceAction/cancelInvitation [id]. */
    public synchronized void cancelInvitation(String id) {
        if (!invitedPlayers.remove(checkNeighbour(id))) {
            throw new StandInWorld.ActionRefused("You have not invited this player.");
        }
    }

    /** AllianceAction/acceptApplication [id]: the applicant joins the founded alliance without permissions. */
    public synchronized void acceptApplication(String id) {
        int player = checkNeighbour(id);
        if (!applicants.remove(player)) {
            throw new StandInWorld.ActionRefused("This player has not applied to your alliance.");
        }
        invitedPlayers.remove(player);
        members.put(player, 0);
    }

    /** AllianceAction/declineApplication [id]. */
    public synchronized void declineApplication(String id) {
        if (!applicants.remove(checkNeighbour(id))) {
            throw new StandInWorld.ActionRefused("This player has not applied to your alliance.");
        }
    }

    /** AllianceAction/dismissPlayer [id]: the member leaves the founded alliance. */
    public synchronized void dismissPlayer(String id) {
        if (members.remove(checkNeighbour(id)) == null) {
            throw new StandInWorld.ActionRefused("This player is not a member of your alliance.");
        }
    }

    /** AllianceAction/setPermission [id, permission]: the member's alliance permission is the one sent (AlliancePermission bits). */
    public synchronized void setPermission(String id, String permission) {
        int player = checkNeighbour(id);
        if (!members.containsKey(player)) {
            throw new StandInWorld.ActionRefused("This player is not a member of your alliance.");
        }
        members.put(player, Integer.parseInt(permission));
    }

    /** The alliance permission of a member of the founded alliance beside the player. */
    public synchronized int permission(int playerId) {
        return members.get(playerId);
    }

    /** The founded alliance's applicants, members beside the player and the players it invited. */
    public synchronized Set<Integer> applicants() {
        return new TreeSet<>(applicants);
    }

    public synchronized Set<Integer> members() {
        return new TreeSet<>(members.keySet());
    }

    public synchronized Set<Integer> invitedPlayers() {
        return new TreeSet<>(invitedPlayers);
    }

    /** Sets the alliance and permission of another player's session entry (the map's neighbour) as a member or not. */
    synchronized NSDictionary membership(NSDictionary player) {
        Integer permission = members.get(((NSNumber) player.get("id")).intValue());
        player.put("alliance", permission != null ? allianceId : -1);
        player.put("alliancePermission", permission != null ? permission : 0);
        return player;
    }

    /** The map's neighbour is the one player without an alliance whom the founder can invite, accept or dismiss. */
    private int checkNeighbour(String id) {
        checkMember();
        checkFounder();
        if (!String.valueOf(StandInMap.NEIGHBOUR_PLAYER_ID).equals(id)) {
            throw new StandInWorld.ActionRefused("Invalid parameter id.");
        }
        return StandInMap.NEIGHBOUR_PLAYER_ID;
    }

    /** AllianceReportAction/allianceReportArray: the session with the alliance's news of the types the player reads. */
    public synchronized NSDictionary allianceReports(NSDictionary session) {
        checkMember();
        List<NSObject> shown = new ArrayList<>();
        for (NSDictionary report : news) {
            if (newsTypes.contains(((NSNumber) report.get("type")).intValue())) {
                shown.add(report);
            }
        }
        ((NSDictionary) session.get("Data")).put("AllianceReport", new NSArray(shown.toArray(new NSObject[0])));
        return session;
    }

    /** AllianceReportAction/reportSettings: the news types the player reads (BkServerAllianceReportTypeSettings). */
    public synchronized NSDictionary reportSettings() {
        NSDictionary answer = new NSDictionary();
        answer.put("reportSettings", ints(newsTypes));
        return answer;
    }

    /** AllianceReportAction/setReportSettings [reportSettings "(7,32)"]: the news types the player reads. */
    public synchronized void setReportSettings(String reportSettings) {
        Set<Integer> types = new TreeSet<>();
        for (String type : (reportSettings == null ? "" : reportSettings).replaceAll("[()\\s]", "").split(",")) {
            try {
                if (!type.isEmpty()) {
                    types.add(Integer.parseInt(type));
                }
            } catch (NumberFormatException e) {
                throw new StandInWorld.ActionRefused("Invalid parameter reportSettings.");
            }
        }
        newsTypes.clear();
        newsTypes.addAll(types);
    }

    /** The inbox overview's alliance news: the founded alliance's news beside the overview's own. */
    synchronized void addNewsTo(NSDictionary overview) {
        if (allianceId <= 0 || news.isEmpty()) {
            return;
        }
        NSDictionary data = (NSDictionary) overview.get("Data");
        List<NSObject> reports = new ArrayList<>(List.of(((NSArray) data.get("AllianceReport")).getArray()));
        reports.addAll(news);
        data.put("AllianceReport", new NSArray(reports.toArray(new NSObject[0])));
        ((NSDictionary) overview.get("inboxCounts")).put("AllianceReport", reports.size());
    }

    private NSDictionary addNews(int type) {
        NSDictionary report = new NSDictionary();
        report.put("id", nextNewsId++);
        report.put("type", type);
        report.put("alliance", allianceId);
        report.put("sendingPlayer", StandInWorld.PLAYER_ID);
        report.put("date", new NSDate(new Date()));
        news.add(report);
        return report;
    }

    /** The habitat's support bridge, or null. */
    public synchronized Bridge bridge(int habitatId) {
        return bridges.get(habitatId);
    }

    /**
     * WelveRaAction/view, saveWithIdent [habitatID, key, changes], publish, unpublish, addComment
     * [habitatID, comment, changeDate], calculateFromTransits [habitatID, startTime]: the habitat's
     * bridge after the action (BkServerWelveRa).
     */
    public synchronized NSDictionary bridgeAction(String action, Map<String, String> params) {
        int habitatId = ownHabitat(params.get("habitatID"));
        Bridge bridge = bridges.get(habitatId);
        if (!action.equals("view") && bridge == null) {
            bridge = new Bridge("bridge-" + habitatId);
            bridges.put(habitatId, bridge);
        }
        if (action.equals("publish") || action.equals("unpublish")) {
            bridge.published = action.equals("publish");
            if (bridge.published && allianceId > 0 && attackArrival > System.currentTimeMillis()) {
                NSDictionary variables = new NSDictionary();
                variables.put("habitatID", habitatId);
                variables.put("allianceClashID", attackClashId);
                addNews(17).put("variables", variables); // SUPPORT_BRIDGE_SHARED
            }
        } else if (action.equals("addComment")) {
            bridge.comment = params.get("comment");
            bridge.commentChanged = System.currentTimeMillis();
        } else if (action.equals("saveWithIdent")) {
            saveRounds(bridge, params.get("changes"));
        } else if (action.equals("calculateFromTransits")) {
            // No support of the player's is on its way to the habitat: no round is covered.
            Arrays.fill(bridge.roundStates, 0);
        }
        NSDictionary answer = new NSDictionary();
        answer.put("published", bridge != null && bridge.published);
        if (bridge != null) {
            answer.put("key", bridge.key);
            NSDictionary info = new NSDictionary();
            if (bridge.comment != null) {
                info.put("commentText", bridge.comment);
                info.put("commentChangeDate", bridge.commentChanged);
                info.put("commentPlayerId", StandInWorld.PLAYER_ID);
                info.put("commentPlayerNick", "Tester");
            }
            if (attackArrival > 0) {
                info.put("nextBattleDate", new NSDate(new Date(attackArrival)));
            }
            answer.put("welveRaInfo", info);
        }
        answer.put("entries", rounds(habitatId, bridge));
        return answer;
    }

    /** The rounds (BkServerWelveRaEntry) of the habitat's bridge or null, none while no attack is on its way. */
    private NSArray rounds(int habitatId, Bridge bridge) {
        NSArray entries = new NSArray(attackArrival > 0 ? BRIDGE_ROUNDS : 0);
        for (int i = 0; i < entries.count(); i++) {
            NSDictionary entry = new NSDictionary();
            entry.put("identifier", "bridge-" + habitatId + "-" + i);
            entry.put("battleDate", new NSDate(new Date(attackArrival + i * ROUND_MINUTES * 60_000L)));
            entry.put("state", bridge == null ? 0 : bridge.roundStates[i]);
            entries.setValue(i, entry);
        }
        return entries;
    }

    /** saveWithIdent's changes, {identifier=state;...}: the rounds' new states. */
    private void saveRounds(Bridge bridge, String changes) {
        for (String pair : changes == null ? new String[0] : changes.replaceAll("[{}\\s]", "").split(";")) {
            if (pair.isEmpty()) {
                continue;
            }
            String[] change = pair.split("=", 2);
            int round = -1;
            int state = -1;
            try {
                round = attackArrival > 0 && change[0].startsWith(bridge.key + "-")
                        ? Integer.parseInt(change[0].substring(bridge.key.length() + 1)) : -1;
                state = Integer.parseInt(change[1]);
            } catch (RuntimeException e) {
                // refused below
            }
            if (round < 0 || round >= BRIDGE_ROUNDS || state < 0 || state > 2) {
                throw new StandInWorld.ActionRefused("Invalid parameter changes.");
            }
            bridge.roundStates[round] = state;
        }
    }

    /** A habitat id of the player's that the client sent. */
    private static int ownHabitat(String habitatId) {
        int id;
        try {
            id = Integer.parseInt(habitatId);
        } catch (NumberFormatException e) {
            throw new StandInWorld.ActionRefused("Invalid parameter habitatID.");
        }
        if (id != StandInWorld.HABITAT_ID) {
            throw new StandInWorld.ActionRefused("You can only plan the support of your own habitats.");
        }
        return id;
    }

    /** The neighbour attacks the player's habitat: the attack arrives in an hour (a world event), a new clash. */
    public synchronized void attackOnHabitat() {
        attackArrival = System.currentTimeMillis() + 3_600_000L;
        attackClashId++;
    }

    /** WelveRaAction/viewByClash [allianceClashID]: the alliance's published bridge of that clash (BkServerWelveRa). */
    public synchronized NSDictionary bridgeByClash(String allianceClashId) {
        checkMember();
        if (attackClashId == 0 || !String.valueOf(attackClashId).equals(allianceClashId)) {
            throw new StandInWorld.ActionRefused("This clash does not exist.");
        }
        Bridge bridge = bridges.get(StandInWorld.HABITAT_ID);
        if (bridge == null || !bridge.published) {
            throw new StandInWorld.ActionRefused("The support bridge of this clash is not shared.");
        }
        return bridgeAction("view", Map.of("habitatID", String.valueOf(StandInWorld.HABITAT_ID)));
    }

    /** WelveRaAction/saveSettings [diplomacyFilterArray, requiredUnitAmountOffset]: the player's bridge settings. */
    public synchronized void saveBridgeSettings(String diplomacyFilter, String unitAmountOffset) {
        List<Integer> levels = new ArrayList<>();
        try {
            for (String level : String.valueOf(diplomacyFilter).replaceAll("[()\\s]", "").split(",")) {
                if (!level.isEmpty()) {
                    levels.add(Integer.parseInt(level));
                }
            }
            bridgeUnitAmountOffset = Integer.parseInt(unitAmountOffset);
        } catch (NumberFormatException e) {
            throw new StandInWorld.ActionRefused("Invalid parameter diplomacyFilterArray.");
        }
        bridgeDiplomacyFilter = levels.stream().mapToInt(Integer::intValue).toArray();
    }

    /** The player's saved diplomacy levels for the bridge, or null. */
    public synchronized int[] bridgeDiplomacyFilter() {
        return bridgeDiplomacyFilter;
    }

    /**
     * WelveRaAction/publishClash [habitatID] and publishClashes [habitatIDArray]: the alliance is
     * called to help the habitats, which must be the player's and under attack.
     */
    public synchronized void callForHelp(String habitatIds) {
        checkMember();
        for (String id : String.valueOf(habitatIds).replaceAll("[()\\s]", "").split(",")) {
            if (id.isEmpty()) {
                continue;
            }
            int habitatId = ownHabitat(id);
            if (attackArrival <= System.currentTimeMillis()) {
                throw new StandInWorld.ActionRefused("This habitat is not under attack.");
            }
            calledForHelp.add(habitatId);
        }
    }

    /** The habitats for which the alliance was called to help. */
    public synchronized Set<Integer> calledForHelp() {
        return new TreeSet<>(calledForHelp);
    }

    /** The bridge's part of the session: its features, the player's settings, the attack on the habitat. */
    private void addBridgeTo(NSDictionary root, NSDictionary player) {
        NSDictionary defaults = (NSDictionary) root.get("defaultValues");
        defaults.put("featureWelveRa", true); // the bridge's entries (habitat info, units, efforts)
        defaults.put("featureWelveRaComment", true);
        defaults.put("featureMassCallForHelp", true);
        defaults.put("featureAllianceClashes", true); // the bridge's call for help (publishClash)
        if (bridgeDiplomacyFilter != null) {
            player.put("welveRaDiplomacyFilterArray", ints(bridgeDiplomacyFilter));
            player.put("welveRaRequiredUnitAmountOffset", bridgeUnitAmountOffset);
        }
        if (attackArrival > System.currentTimeMillis()) {
            root.put("habitatUnderAttackArray", ints(StandInWorld.HABITAT_ID));
            for (NSObject habitat : ((NSArray) ((NSDictionary) root.get("Data")).get("Habitat")).getArray()) {
                if (String.valueOf(StandInWorld.HABITAT_ID).equals(((NSDictionary) habitat).get("id").toString())) {
                    ((NSDictionary) habitat).put("nextBattleDate", new NSDate(new Date(attackArrival)));
                }
            }
        }
    }

    private static NSArray strings(Set<Integer> values) {
        NSArray array = new NSArray(values.size());
        int i = 0;
        for (int value : values) {
            array.setValue(i++, String.valueOf(value));
        }
        return array;
    }

    /** AllianceAction/changeAllianceData [name] or [descriptionText]: only the keys that are sent change. */
    public synchronized void changeData(String newName, String newDescription) {
        checkMember();
        checkFounder();
        if (newName != null) {
            name = checkName(newName);
        }
        if (newDescription != null) {
            if (newDescription.length() > DESCRIPTION_LENGTH) {
                throw new StandInWorld.ActionRefused("The description is too long.");
            }
            description = newDescription;
            addNews(32); // ALLIANCE_DESCRIPTION_CHANGED
        }
    }

    /** AllianceAction/leaveAlliance: the player founded the alliance, so the alliance (with its members) goes with the player. */
    public synchronized void leave() {
        checkMember();
        allianceId = -1;
        news.clear();
        applicants.clear();
        members.clear();
        invitedPlayers.clear();
    }

    /** AllianceAction/disbandAlliance [id]. */
    public synchronized void disband(String id) {
        checkMember();
        checkFounder();
        if (!String.valueOf(allianceId).equals(id)) {
            throw new StandInWorld.ActionRefused("Invalid parameter id.");
        }
        allianceId = -1;
        news.clear();
        applicants.clear();
        members.clear();
        invitedPlayers.clear();
    }

    /** Puts the alliance state into a session answer (its Data's Player and Habitat, Alliance, defaultValues). */
    synchronized void addTo(NSDictionary root) {
        NSDictionary defaults = (NSDictionary) root.get("defaultValues");
        defaults.put("allianceNameLengthMin", NAME_LENGTH_MIN);
        defaults.put("allianceNameLengthMax", NAME_LENGTH_MAX);
        defaults.put("Alliance.descriptionText.length", DESCRIPTION_LENGTH);
        defaults.put("featureDiplomacyViewChangeStatus", true);
        defaults.put("featureAllianceDescriptionNewsfeed", true);
        defaults.put("allianceHelpRequiredPointsToHelp", HELP_REQUIRED_POINTS);
        NSDictionary data = (NSDictionary) root.get("Data");
        NSDictionary player = (NSDictionary) ((NSArray) data.get("Player")).objectAtIndex(0);
        player.put("alliance", allianceId);
        player.put("alliancePermission", allianceId == OTHER_ALLIANCE_ID ? MEMBER_PERMISSION : allianceId > 0 ? LEADER_PERMISSION : 0);
        player.put("allianceInvitationArray", ints(invitations));
        player.put("allianceApplicationArray", ints(applications));
        int habitatCount = 0;
        for (NSObject habitat : ((NSArray) data.get("Habitat")).getArray()) {
            ((NSDictionary) habitat).put("allianceId", allianceId);
            habitatCount++;
        }
        addBridgeTo(root, player);
        if (allianceId == OTHER_ALLIANCE_ID) {
            putOther(data, true);
            return;
        }
        if (allianceId > 0) {
            putOwn(root, data, player, habitatCount);
        }
        if (!invitations.isEmpty() || !applications.isEmpty() || allianceId > 0 && !relations.isEmpty()) {
            putOther(data, false);
        }
    }

    /** The alliance that the player founded, in full. */
    private void putOwn(NSDictionary root, NSDictionary data, NSDictionary player, int habitatCount) {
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
        Set<Integer> playerIds = new TreeSet<>(members.keySet());
        playerIds.add(StandInWorld.PLAYER_ID);
        alliance.put("playerArray", ints(playerIds));
        alliance.put("leaderArray", ints(StandInWorld.PLAYER_ID));
        alliance.put("invitedPlayerArray", ints(invitedPlayers));
        alliance.put("applicantArray", ints(applicants));
        alliance.put("postedClashWelveRaPrimaryKeysArray", strings(calledForHelp));
        List<NSObject> diplomacy = new ArrayList<>();
        List<NSObject> diplomacyIds = new ArrayList<>();
        relations.forEach((target, relationship) -> {
            NSDictionary entry = new NSDictionary();
            entry.put("id", allianceId + "_" + target);
            entry.put("relationship", relationship);
            entry.put("targetAlliance", target);
            diplomacy.add(entry);
            diplomacyIds.add(new NSString(allianceId + "_" + target));
        });
        data.put("Diplomacy", new NSArray(diplomacy.toArray(new NSObject[0])));
        alliance.put("diplomacyToArray", new NSArray(diplomacyIds.toArray(new NSObject[0])));
        alliance.put("allianceReportArray", new NSArray());
        alliance.put("countForumThreads", 0);
        alliance.put("habitatCountByTypeDictionary", counts);
        alliance.put("ownedRegionArray", ints());
        alliance.put("regionCountryArray", new NSArray());
        world.addTo(root, alliance, player);
        data.put("Alliance", new NSArray(alliance));
    }

    /**
     * Puts the other alliance into the answer's Alliance list (in full: with its description and
     * its leader in the Player list; in full with the player as a member when the player is in it).
     */
    private void putOther(NSDictionary data, boolean full) {
        boolean member = allianceId == OTHER_ALLIANCE_ID;
        NSDictionary alliance = new NSDictionary();
        alliance.put("id", OTHER_ALLIANCE_ID);
        alliance.put("name", OTHER_NAME);
        alliance.put("points", 500);
        alliance.put("pointsAverage", member ? 250 : 500);
        alliance.put("rank", 2);
        alliance.put("rankAverage", 2);
        alliance.put("playerArray", member ? ints(OTHER_LEADER_ID, StandInWorld.PLAYER_ID) : ints(OTHER_LEADER_ID));
        alliance.put("leaderArray", ints(OTHER_LEADER_ID));
        if (full) {
            alliance.put("descriptionText", OTHER_DESCRIPTION);
            List<NSObject> players = new ArrayList<>(List.of(((NSArray) data.get("Player")).getArray()));
            NSDictionary leader = new NSDictionary();
            leader.put("id", OTHER_LEADER_ID);
            leader.put("nick", "Other Leader");
            leader.put("points", 500);
            leader.put("rank", 2);
            leader.put("alliance", OTHER_ALLIANCE_ID);
            leader.put("alliancePermission", LEADER_PERMISSION);
            leader.put("isOnVacation", false);
            players.add(leader);
            data.put("Player", new NSArray(players.toArray(new NSObject[0])));
        }
        if (member) {
            alliance.put("invitedPlayerArray", ints());
            alliance.put("applicantArray", ints());
            alliance.put("diplomacyToArray", new NSArray());
            alliance.put("allianceReportArray", new NSArray());
            alliance.put("countForumThreads", 0);
            alliance.put("ownedRegionArray", ints());
            alliance.put("regionCountryArray", new NSArray());
        }
        List<NSObject> alliances = new ArrayList<>();
        if (data.get("Alliance") != null) {
            alliances.addAll(List.of(((NSArray) data.get("Alliance")).getArray()));
        }
        alliances.add(alliance);
        data.put("Alliance", new NSArray(alliances.toArray(new NSObject[0])));
    }

    private static int checkOther(String id) {
        if (!String.valueOf(OTHER_ALLIANCE_ID).equals(id)) {
            throw new StandInWorld.ActionRefused("This alliance does not exist.");
        }
        return OTHER_ALLIANCE_ID;
    }

    private void checkFounder() {
        if (allianceId == OTHER_ALLIANCE_ID) {
            throw new StandInWorld.ActionRefused("You do not have the permission to do that.");
        }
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

    private static NSArray ints(Set<Integer> values) {
        return ints(values.stream().mapToInt(Integer::intValue).toArray());
    }

    private static NSArray ints(int... values) {
        NSArray array = new NSArray(values.length);
        for (int i = 0; i < values.length; i++) {
            array.setValue(i, values[i]);
        }
        return array;
    }
}
