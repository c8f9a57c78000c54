package com.dorrefen.bk.ui.game.castle.massaction.callforhelp;

import massaction2.MassActionPresenter;

/**
 * Defines external interface for the Presenter for Call For Help Screen.
 */
public interface CallForHelpScreen extends MassActionPresenter {

    /**
     * Sends one help request for all selected habitats.
     */
    void sendCallForHelp();
}
