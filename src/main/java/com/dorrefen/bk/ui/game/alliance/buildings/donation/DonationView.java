/*
 * Selection view contract that is also an ActionCallback; it is filled from a Session and
 * GameModel, and it can be reloaded or asked whether donating is allowed.
 */
package com.dorrefen.bk.ui.game.alliance.buildings.donation;

import app.callback2.ActionCallback;

import app.model.collections.GameModel;
import app.selection.SelectionView;

import com.dorrefen.bk.model.Session;

public interface DonationView extends SelectionView, ActionCallback {
    void showBuilding(Session session, GameModel game);

    void reload();

    boolean canDonate();
}
