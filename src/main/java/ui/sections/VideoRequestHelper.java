package ui.sections;

import app.support.GameSession;

import com.dorrefen.bk.account.Account;
import com.dorrefen.bk.model.GameSession2;
import com.dorrefen.bk.model.server.BkServerWorld;

import rewarded.VideoAd;

/**
 * Builds the parameters of a rewarded-video request: the selected world, the offer environment of
 * the game's default values, the reward type and the logged-in account.
 */
public final class VideoRequestHelper {

    private VideoRequestHelper() {
    }

    /**
     * A world id that is not a number, or no selected world, gives -1.
     */
    public static VideoAd.VideoRequestParams createRequestParams(int rewardType, GameSession session) {
        int worldId = -1;
        BkServerWorld world = session.worlds != null ? session.worlds.getSelectedWorld() : null;
        if (world != null && world.id != null) {
            try {
                worldId = Integer.parseInt(world.id);
            } catch (NumberFormatException ignored) {
                // stays -1
            }
        }
        Account account = session.accountManager != null ? session.accountManager.getAccount() : null;
        String loginId = account != null ? account.getLoginId() : null;
        String environment = GameSession2.getInstance().getDefaultValues().fyberEnvironment;
        return new VideoAd.VideoRequestParams(worldId, environment, null, String.valueOf(rewardType), loginId, -1);
    }
}
