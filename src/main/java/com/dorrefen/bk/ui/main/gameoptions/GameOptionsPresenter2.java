/*
 * Declares what the game options fragment asks of its presenter: submitting settings on load,
 * option taps and value changes from its sections, notice of a returned notification or sound
 * screen, and a pause on stop.
 */
package com.dorrefen.bk.ui.main.gameoptions;

import com.dorrefen.bk.ext.PreferenceStore;
import com.dorrefen.bk.model.server.DefaultValues;

import app.model.collections.GameModel;
import app.support.GameSession;
import app.callback2.ActionCallbackBase;
import app.view.lifecycle.ViewLifecycle;

interface GameOptionsPresenter2 extends ViewLifecycle, ActionCallbackBase {
    void submitSettings(PreferenceStore soundSettings,
                        GameSession gameSession,
                        DefaultValues gameConfig,
                        GameModel model);

    void onOptionTapped(GameOption option);

    void onResultReceived();

    void setOptionValue(GameOption option, boolean value);

    /**
     * Called when the view is stopped.
     */
    void pause();
}
