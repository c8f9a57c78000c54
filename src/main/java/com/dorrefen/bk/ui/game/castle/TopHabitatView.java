package com.dorrefen.bk.ui.game.castle;

import ui.callbacks.MvpView;

/**
 * Adds nothing to MvpView. CastleFragment acts as this view itself.
 */
public interface TopHabitatView extends MvpView {
}
