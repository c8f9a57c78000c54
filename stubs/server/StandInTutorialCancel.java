package server;

import com.dd.plist.NSDictionary;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * The stand-in game server's switch for the tutorial's cancel button (not the game's server): a world setting, off
 * by default, that lets each tutorial step offer to stop the tutorial ({@code defaultValues.featureCancelButton}),
 * shown once the step has been up for {@link #CANCEL_BUTTON_DISPLAY_TIME} seconds
 * ({@code defaultValues.cancelButtonDisplayTime}).
 */
public final class StandInTutorialCancel {

    /** One world's setting. */
    public static final class State {
        /** defaultValues.featureCancelButton: a tutorial step offers to stop the tutorial. */
        public boolean cancelButton;
    }

    static final int CANCEL_BUTTON_DISPLAY_TIME = 1;

    private static final Map<StandInWorld, State> STATES = Collections.synchronizedMap(new WeakHashMap<>());

    private StandInTutorialCancel() {
    }

    public static State of(StandInWorld world) {
        return STATES.computeIfAbsent(world, w -> new State());
    }

    /** The session answer's part: the cancel button's switch and display time in its defaultValues. */
    static void addDefaults(StandInWorld world, NSDictionary defaults) {
        defaults.put("featureCancelButton", of(world).cancelButton);
        defaults.put("cancelButtonDisplayTime", CANCEL_BUTTON_DISPLAY_TIME);
    }
}
