package server;

import com.dd.plist.NSDictionary;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * The stand-in game server's part for screens that had no caller (not the game's server): a world setting
 * that shows the player's notes in the messages tab ({@code defaultValues.featureNotepadToMessagesAndroid},
 * off by default). The notes themselves are kept on the device.
 */
public final class StandInUnref {

    /** One world's settings of this part. */
    public static final class State {
        /** defaultValues.featureNotepadToMessagesAndroid: the inbox shows the notes section. */
        public boolean notepadInMessages;
    }

    private static final Map<StandInWorld, State> STATES = Collections.synchronizedMap(new WeakHashMap<>());

    private StandInUnref() {
    }

    public static State of(StandInWorld world) {
        return STATES.computeIfAbsent(world, w -> new State());
    }

    /** The session answer's part: the notes switch in its defaultValues. */
    static void addDefaults(StandInWorld world, NSDictionary defaults) {
        defaults.put("featureNotepadToMessagesAndroid", of(world).notepadInMessages);
    }
}
