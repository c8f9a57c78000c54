package worlds;

import app.callback2.Action;

import com.dorrefen.bk.model.Worlds;
import com.dorrefen.bk.model.server.BkServerWorld;

/**
 * Checks whether the selected world can be entered when the server reports a world's status.
 */
public final class WorldChecks {

    private WorldChecks() {
    }

    /**
     * Runs onNoAccess when there is no selected world or the selected world is not one of the
     * player's active worlds; otherwise does nothing. The status's id carries no meaning the
     * client holds, so only its presence is required.
     */
    public static void check(Worlds worlds, BkServerWorld.Status status, Action onNoAccess) {
        if (status == null) {
            return;
        }
        if (worlds == null || worlds.getSelectedWorld() == null || !worlds.isSelectedWorldActive()) {
            onNoAccess.call();
        }
    }
}
