/*
 * Presenter contract for the mission detail screen, with view lifecycle hooks and one request to
 * load a mission's values.
 */
package missions.ui;

import app.model.collections.GameModel;
import app.view.lifecycle.ViewLifecycle;

import com.dorrefen.bk.model.server.Mission;

/**
 * App-specific mission detail presenter contract.
 */
interface MissionDetailPresenter extends ViewLifecycle {
    void loadDetails(GameModel gameModel, Mission mission);
}
