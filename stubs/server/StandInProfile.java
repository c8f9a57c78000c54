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
 */
final class StandInProfile {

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

    static NSDictionary editPlayerDescription(String text, StandInWorld world) {
        DESCRIPTIONS.put(world, text != null ? text : "");
        return playerInformation(world);
    }
}
