package server;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * The stand-in game server's part for the player's game options (not the game's server):
 * {@code ProfileAction/updateGemstoneSettings [settingsDictionary]} keeps which gemstone pop-ups
 * the player silenced (the client sends {@code {silenceRubyPopups=true;...}}) and answers the
 * session (BkServerResponse) with them as {@code Data.GemstonePopUpSettings}.
 */
public final class StandInOptions {

    private static final String[] KEYS = {"silenceRubyPopups", "silenceSapphirePopups", "silenceEmeraldPopups",
            "silenceEventPiecePopups"};

    /** Each world's gemstone pop-up settings (key to silenced). */
    private static final Map<StandInWorld, NSDictionary> GEMSTONES = Collections.synchronizedMap(new WeakHashMap<>());

    private StandInOptions() {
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
