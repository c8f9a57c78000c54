package com.dorrefen.bk.ui.game.castle;

import app.view.lifecycle.ViewLifecycle;

/**
 * Presenter of the CastleFragment host; it takes the host as its view.
 */
public interface TopHabitatPresenter extends ViewLifecycle {
}
