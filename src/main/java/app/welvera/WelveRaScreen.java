/*
 * Lists the calls the screen makes on its presenter. The request handler arrives through
 * ActionCallback's onResult, and initialize starts loading the bridge, so most other calls act on
 * the state it sets up.
 */
package app.welvera;

import app.callback2.Action;
import app.callback2.ActionCallback;
import app.view.lifecycle.ViewLifecycle;

import com.dorrefen.bk.model.GameSession;
import com.dorrefen.bk.model.Worlds;
import com.dorrefen.bk.model.server.BkWelveRaInfo;
import com.dorrefen.bk.ui.game.castle.map.MenuActions;
import com.dorrefen.common.model.BkDeviceDate;

import app.model.collections.GameModel;

/**
 * WelveRaPresenter implements this. The view calls these methods for user actions and
 * lifecycle events.
 */
interface WelveRaScreen extends ViewLifecycle, ActionCallback {
    /**
     * The presenter adds this value to its page size; for example, 20 + 20 shows 40 rounds.
     */
    void setPageCount(int visibleCount);

    void updateComment(BkWelveRaInfo serverInfo);

    void createBridgeAction(final Action refreshCallback);

    void initialize(
            int habitatId,
            String key,
            GameSession session,
            GameModel gameModel,
            Worlds worlds
    );

    void reloadFromServer();

    /**
     * The rounds shift by the gap between the old start and this date.
     */
    void setStartDate(BkDeviceDate customDate);

    void shareBridge(Worlds worlds);

    void onManualTimeChanged(BkDeviceDate date);

    void onMenuAction(MenuActions action);

    void toggleBridgePublished();

    void openHabitatDetails();

    /**
     * Owners cycle a round through 0, 1 and 2; others only switch between 0 and 1.
     */
    void toggleRoundState(final int index);

    void duplicateBridgeAction();
}
