package server;

import com.dd.plist.NSArray;
import com.dd.plist.NSData;
import com.dd.plist.NSDictionary;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * The stand-in game server's part for the player's game options (not the game's server):
 * {@code ProfileAction/updateGemstoneSettings [settingsDictionary]} keeps which gemstone pop-ups
 * the player silenced (the client sends {@code {silenceRubyPopups=true;...}}) and answers the
 * session (BkServerResponse) with them as {@code Data.GemstonePopUpSettings}.
 * {@code TranslationAction/translationFile [type=TrackingEvent]} answers the texts of the request's
 * language (its Accept-Language header) from a small table of the stand-in world's own text keys.
 * {@code ProfileAction/createFriendLink} makes the player a new invite link, kept in the world, and
 * answers the session with it as {@code requestInformation.url}. Every session answer carries the
 * player's invited friends who joined the world ({@code Data.InvitedFriend}: id, nick, points) and the world's invite
 * link of each share provider (defaultValues.inviteFriendLinks, InviteUtils.Provider's keys).
 */
public final class StandInOptions {

    private static final String[] KEYS = {"silenceRubyPopups", "silenceSapphirePopups", "silenceEmeraldPopups",
            "silenceEventPiecePopups"};

    /** Each world's gemstone pop-up settings (key to silenced). */
    private static final Map<StandInWorld, NSDictionary> GEMSTONES = Collections.synchronizedMap(new WeakHashMap<>());

    /** The stand-in's translation table: for each language, its texts for a few of the world's keys (key, text). */
    private static final Map<String, String[][]> TRANSLATIONS = Map.of(
            "en", new String[][] {
                    {"task.recruitUnits", "Recruit units"},
                    {"task.recruitUnits.description", "Recruit 10 units in your castle."},
                    {"task.recruitUnits.success", "Units recruited"},
                    {"task.recruitUnits.progress", "units"},
                    {"task.ownUnits", "Own units"},
                    {"task.ownUnits.description", "Own 15 units."},
                    {"task.ownUnits.success", "Units owned"},
                    {"task.ownUnits.progress", "units"},
                    {"task.buildBuildings", "Build buildings"},
                    {"task.buildBuildings.description", "Build 6 buildings."},
                    {"task.buildBuildings.success", "Buildings built"},
                    {"task.buildBuildings.progress", "buildings"},
                    {"EventTitleWeeklyQuest", "Weekly quest"},
                    {"EventTextWeeklyQuest", "Collect %1$@ activity points this week for all rewards."},
                    {"ActivityGiftTitle", "Free gift"},
                    {"ActivityGiftDescription", "A gift of wood for your castle, once an hour."},
                    {"playerTournamentTitle", "Player tournament"},
                    {"playerTournamentDescription", "The players with the most points win the rewards."},
                    {"playerTournamentProgress", "%1$@ points"},
                    {"SpecialPackage1", "Special package"},
                    {"SpecialPackage1.description", "Wood and stone for your castle."},
                    {"TasksPackage1", "Tasks package"},
                    {"TasksPackage1.description", "Rewards for your tasks."},
                    {"allianceTournamentTitle", "Alliance tournament"},
                    {"allianceTournamentDescription", "The alliances with the most points win the rewards."},
                    {"allianceTournamentProgress", "%1$@ points"}},
            "de", new String[][] {
                    {"task.recruitUnits", "Einheiten rekrutieren"},
                    {"task.recruitUnits.description", "Rekrutiere 10 Einheiten in deiner Burg."},
                    {"task.recruitUnits.success", "Einheiten rekrutiert"},
                    {"task.recruitUnits.progress", "Einheiten"},
                    {"task.ownUnits", "Einheiten besitzen"},
                    {"task.ownUnits.description", "Besitze 15 Einheiten."},
                    {"task.ownUnits.success", "Einheiten im Besitz"},
                    {"task.ownUnits.progress", "Einheiten"},
                    {"task.buildBuildings", "Geb\u00e4ude errichten"},
                    {"task.buildBuildings.description", "Errichte 6 Geb\u00e4ude."},
                    {"task.buildBuildings.success", "Geb\u00e4ude errichtet"},
                    {"task.buildBuildings.progress", "Geb\u00e4ude"},
                    {"EventTitleWeeklyQuest", "Wochenaufgabe"},
                    {"EventTextWeeklyQuest", "Sammle diese Woche %1$@ Aktivit\u00e4tspunkte f\u00fcr alle Belohnungen."},
                    {"ActivityGiftTitle", "Gratisgeschenk"},
                    {"ActivityGiftDescription", "Ein Geschenk aus Holz f\u00fcr deine Burg, einmal in der Stunde."},
                    {"playerTournamentTitle", "Spielerturnier"},
                    {"playerTournamentDescription", "Die Spieler mit den meisten Punkten gewinnen die Belohnungen."},
                    {"playerTournamentProgress", "%1$@ Punkte"},
                    {"SpecialPackage1", "Sonderpaket"},
                    {"SpecialPackage1.description", "Holz und Stein f\u00fcr deine Burg."},
                    {"TasksPackage1", "Aufgabenpaket"},
                    {"TasksPackage1.description", "Belohnungen f\u00fcr deine Aufgaben."},
                    {"allianceTournamentTitle", "Allianzturnier"},
                    {"allianceTournamentDescription", "Die Allianzen mit den meisten Punkten gewinnen die Belohnungen."},
                    {"allianceTournamentProgress", "%1$@ Punkte"}});

    /** Each world's friend invite links, in the order made. */
    private static final Map<StandInWorld, List<String>> FRIEND_LINKS = Collections.synchronizedMap(new WeakHashMap<>());

    /** The friends who joined the world through the player's invitations (id, nick, points). */
    private static final Object[][] INVITED_FRIENDS = {{7, "Rowan", 120}, {8, "Ada", 80}};

    private StandInOptions() {
    }

    /** Adds the player's invited friends and the invite links to the session (called by {@link StandInWorld#session()}). */
    static void addTo(NSDictionary session) {
        NSDictionary inviteLinks = new NSDictionary();
        for (String provider : new String[] {"whatsapp", "messenger", "facebook", "other"}) {
            inviteLinks.put(provider, "https://invite.standin.invalid/?via=" + provider);
        }
        ((NSDictionary) session.get("defaultValues")).put("inviteFriendLinks", inviteLinks);
        NSDictionary[] friends = new NSDictionary[INVITED_FRIENDS.length];
        for (int i = 0; i < friends.length; i++) {
            friends[i] = new NSDictionary();
            friends[i].put("id", INVITED_FRIENDS[i][0]);
            friends[i].put("nick", INVITED_FRIENDS[i][1]);
            friends[i].put("points", INVITED_FRIENDS[i][2]);
        }
        ((NSDictionary) session.get("Data")).put("InvitedFriend", new NSArray(friends));
    }

    static NSDictionary createFriendLink(StandInWorld world) {
        List<String> links = FRIEND_LINKS.computeIfAbsent(world, w -> Collections.synchronizedList(new ArrayList<>()));
        String link = "https://invite.standin.invalid/" + StandInWorld.WORLD_NAME + "/" + StandInWorld.PLAYER_ID
                + "/" + (links.size() + 1);
        links.add(link);
        NSDictionary information = new NSDictionary();
        information.put("url", link);
        NSDictionary session = world.session();
        session.put("requestInformation", information);
        return session;
    }

    /** The player's friend invite links that the world made. */
    public static List<String> friendLinks(StandInWorld world) {
        return FRIEND_LINKS.getOrDefault(world, List.of());
    }

    /**
     * TranslationAction/translationFile: {@code {TrackingEvent = <data>}}, the data the UTF-16 text of
     * {@code "key" = "value";} lines (TranslationsResponse); a language without a table gets English.
     */
    static NSDictionary translationFile(String type, String language) {
        if (!"TrackingEvent".equals(type)) {
            throw new StandInWorld.ActionRefused("Invalid parameter type.");
        }
        String[][] table = TRANSLATIONS.getOrDefault(language == null ? "en" : language.trim(), TRANSLATIONS.get("en"));
        StringBuilder text = new StringBuilder();
        for (String[] entry : table) {
            text.append('"').append(entry[0]).append("\" = \"").append(entry[1]).append("\";\n");
        }
        NSDictionary answer = new NSDictionary();
        answer.put("TrackingEvent", new NSData(text.toString().getBytes(StandardCharsets.UTF_16)));
        return answer;
    }

    static NSDictionary updateGemstoneSettings(String settingsDictionary, StandInWorld world) {
        if (settingsDictionary == null || !settingsDictionary.startsWith("{") || !settingsDictionary.endsWith("}")) {
            throw new StandInWorld.ActionRefused("Invalid parameter settingsDictionary.");
        }
        NSDictionary settings = new NSDictionary();
        settings.put("id", StandInWorld.PLAYER_ID);
        for (String key : KEYS) {
            settings.put(key, false);
        }
        for (String entry : settingsDictionary.substring(1, settingsDictionary.length() - 1).split(";")) {
            String[] pair = entry.split("=", 2);
            if (pair.length == 2 && settings.containsKey(pair[0].trim()) && !pair[0].trim().equals("id")) {
                settings.put(pair[0].trim(), Boolean.parseBoolean(pair[1].trim()));
            }
        }
        GEMSTONES.put(world, settings);
        NSDictionary session = world.session();
        ((NSDictionary) session.get("Data")).put("GemstonePopUpSettings", new NSArray(settings));
        return session;
    }

    /** Whether the player silenced this gemstone's pop-ups (the key, e.g. silenceRubyPopups). */
    public static boolean isSilenced(StandInWorld world, String key) {
        NSDictionary settings = GEMSTONES.get(world);
        return settings != null && settings.get(key).toJavaObject().equals(Boolean.TRUE);
    }
}
