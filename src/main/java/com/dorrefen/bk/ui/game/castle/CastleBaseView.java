package com.dorrefen.bk.ui.game.castle;

import mvp.MvpView;

/**
 * Main Interface to the top hierarchy Fragments for Castle
 */
public interface CastleBaseView extends MvpView {

    /**
     * Access to the {@link CastleActionController}.
     *
     * @return the {@link CastleActionController} associated with this instance.
     */
    CastleActionController getCastleListener();
}
