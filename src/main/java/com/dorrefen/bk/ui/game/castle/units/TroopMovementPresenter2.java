/*
 * Presenter contract for the troop movement screen, also a ViewLifecycle and ActionCallback.
 * TroopMovementFragment calls loadMovements from onLoadData, onTransitClicked from section clicks,
 * showNoTransit for an arrived transit and onRefresh from the refresh button.
 */
package com.dorrefen.bk.ui.game.castle.units;

import app.callback2.ActionCallback;
import app.view.lifecycle.ViewLifecycle;

import com.dorrefen.bk.model.Database;
import com.dorrefen.bk.model.Player2;
import com.dorrefen.bk.model.habitat.PublicHabitat;
import com.dorrefen.bk.model.habitat.Transit;

interface TroopMovementPresenter2 extends ViewLifecycle, ActionCallback {


  void onTransitClicked(Transit transit);

  void showNoTransit();

  void loadMovements(Database database, PublicHabitat habitat, Player2 owner,
      Transit.MovementType movementTypeFilter);

  void onRefresh();

}
