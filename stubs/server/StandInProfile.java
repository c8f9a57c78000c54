package server;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * The stand-in game server's part for the player profile (not the game's server):
 * {@code ProfileAction/playerInformation} answers the session (BkServerResponse) with the world's
 * one player, whose {@code descriptionText} {@code ProfileAction/editPlayerDescription} sets.
 * {@code ProfileAction/changeNickname} gives the player a new nick (StandInEntry's); a nick outside the
 * length limits of the session's default values or another player's is answered with a
 * {@code possibleNickname} (BkServerLoginResponse) and changes nothing.
 */
final class StandInProfile {

    /** The nick's length limits (the session's playerNameLengthMin and playerNameLengthMax). */
    static final int NICK_LENGTH_MIN = 3;
    static final int NICK_LENGTH_MAX = 20;

    /** Each world's profile text. */
    private static final Map<StandInWorld, String> DESCRIPTIONS = Collections.synchronizedMap(new WeakHashMap<>());

    private StandInProfile() {
    }

    /** The session with the player's profile text. */
    static NSDictionary playerInformation(StandInWorld world) {
        NSDictionary session = world.session();
        NSDictionary player = (NSDictionary) ((NSArray) ((NSDictionary) session.get("Data")).get("Player"))
                .objectAtIndex(0);
        player.put("descriptionText", DESCRIPTIONS.getOrDefault(world, ""));
        return session;
    }

    /** The nick's length limits in the session's default values. */
    static void addDefaults(NSDictionary defaults) {
        defaults.put("playerNameLengthMin", NICK_LENGTH_MIN);
        defaults.put("playerNameLengthMax", NICK_LENGTH_MAX);
    }

    /** ProfileAction/changeNickname [nick]. */
    static NSDictionary changeNickname(String nick, StandInWorld world) {
        String trimmed = nick == null ? "" : nick.trim();
        NSDictionary answer = new NSDictionary();
        boolean badLength = trimmed.length() < NICK_LENGTH_MIN || trimmed.length() > NICK_LENGTH_MAX;
        if (badLength || trimmed.equalsIgnoreCase("Neighbour") || trimmed.equalsIgnoreCase("Other Leader")) {
            answer.put("possibleNickname", (badLength ? "Knight" : trimmed) + StandInWorld.PLAYER_ID);
            return answer;
        }
        StandInEntry.State state = StandInEntry.of(world);
        synchronized (state) {
            state.nick = trimmed;
        }
        return answer;
    }

    static NSDictionary editPlayerDescription(String text, StandInWorld world) {
        DESCRIPTIONS.put(world, text != null ? text : "");
        return playerInformation(world);
    }
}
