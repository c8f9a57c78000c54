/*
 * Loads a habitat's troop movements from the server, merges them with those the habitat collects
 * for the player, and groups them by movement type for the view. loadMovements stores habitat,
 * player, session and filter and then calls showNoTransit. showNoTransit only sends a request once
 * onResult and attachObserver have supplied apiContext and view, and the reply flows through
 * onMovementsLoaded to showMovements. Finishing one transit, or all active ones, goes through a
 * gold prompt and ends with showNoTransit, which reloads the list.
 */
package com.dorrefen.bk.ui.game.castle.units;

import app.callback2.Action;
import app.errors.TransitFactory;
import app.net.parse.RxNetHandlerFactory;
import mvp.MvpView;

import com.dorrefen.bk.model.Database;
import com.dorrefen.bk.model.GameSession2;
import com.dorrefen.bk.model.Player2;
import com.dorrefen.bk.model.habitat.PublicHabitat;
import com.dorrefen.bk.model.habitat.Transit;
import com.dorrefen.bk.model.habitat.TransitList;
import com.dorrefen.bk.model.server.BkServerResponse;

import java.util.ArrayList;
import java.util.List;

class MovementUnitsPresenter implements TroopMovementPresenter2 {

  /* dependencies */
  private PublicHabitat habitat;
  private Player2 player;
  private Database session;

  /**
   * Every server request goes through this, and each call is given the callback that runs next.
   */
  private final com.dorrefen.bk.ui.game.castle.CastleNetworkRequester commands = new com.dorrefen.bk.ui.game.castle.CastleNetworkRequests();

  private TransitList movements;
  private RxNetHandlerFactory apiContext;
  /**
   * Grouped display entries rebuilt by updateUnitList; replaced with a new list except when
   * cleared.
   */
  private List unitList = new ArrayList<>();

  private TroopMovementView view;

  /**
   * UNDEFINED means all types are shown; any other value filters both the list and the movements
   * passed to the view.
   */
  private Transit.MovementType movementType;

  private void showMovements(TransitList transits) {
    // only show movements if the current context is still valid
    if (view == null || habitat == null) {
      return;
    }
    movements = TransitList.merge(habitat.collectTransits(player),
            transits);
    updateUnitList();
    view.showMovementSections(habitat, unitList,
            movementType == Transit.MovementType.UNDEFINED ? movements : movementType.selectTransits(
                    movements, habitat),
            null);
  }

  /**
   * Builds the list entries for the given movement types
   *
   * @param transits      the transits to sort in
   * @param transiteTypes the movement types, in display order
   * @return list of objects to display
   */
  private List buildTransits(TransitList transits, Transit.MovementType[] transiteTypes) {
    List result = new ArrayList<>();
    // Without a habitat the result is empty.
    if (habitat != null) {
      for (Transit.MovementType type : transiteTypes) {
        Transit.addMovementEntries(result, type, type.selectTransits(transits, habitat),
                habitat.getId2());
      }
    }
    return result;
  }

  private void updateUnitList() {
    if (movements == null || movements.isEmpty()) {
      unitList.clear();
      return;
    }
    // Sorts the shared movements in place before grouping.
    movements.sortByKey();
    if (movementType == Transit.MovementType.UNDEFINED) {
      // With no filter, nine types are grouped in this fixed display order.
      unitList = buildTransits(
              movements,
              new Transit.MovementType[]{Transit.MovementType.OUTGOING_ATTACK,
                      Transit.MovementType.SPY, Transit.MovementType.INCOMING_ATTACK,
                      Transit.MovementType.OUTGOING_DEFENCE,
                      Transit.MovementType.INCOMING_DEFENCE,
                      Transit.MovementType.OUTGOING_TRANSPORT,
                      Transit.MovementType.INCOMING_AND_RETURNING_TRANSPORT,
                      Transit.MovementType.RETURNING_DEFENSE,
                      Transit.MovementType.RETURNING_ATTACKER});
    } else {
      unitList = buildTransits(movements,
              new Transit.MovementType[]{movementType});
    }
  }

  @Override
  public void onTransitClicked(Transit transit) {
    if (view == null || apiContext == null) {
      return;
    }
    // Needs player from loadMovements; the estimated seconds are shown in the prompt and, once
    // confirmed, passed to finishTransit.
    int seconds = transit
            .estimateReturnSeconds(GameSession2.getInstance().getDefaultValues());
    Action action = () -> cancelMovement(seconds, transit);
    view.getCastleListener().showTroopGoldPrompt(player.getGold(), seconds, action);
  }

  @Override
  public void showNoTransit() {
    // session is checked too, since onMovementsLoaded needs it.
    if (apiContext == null || session == null || view == null || habitat == null) {
      return;
    }
    commands.loadHabitatTransits(apiContext, habitat.getId2(), r -> onMovementsLoaded((BkServerResponse)r));
  }

  @Override
  public void loadMovements(Database session, PublicHabitat habitat, Player2 player, Transit.MovementType movementType) {
    this.session = session;
    this.habitat = habitat;
    this.player = player;
    this.movementType = movementType;

    showNoTransit();
  }

  @Override
  public void onRefresh() {
    // Works on locally collected transits only, not on the server list.
    TransitList transits = habitat == null ? null : habitat.collectTransits(player);
    if (view != null && apiContext != null && transits != null) {
      TransitList transitList = transits.filterActive();
      // The summed capacity of the active transits is both the prompt figure and the value handed
      // to finishTransitList.
      int totalCatapults = transitList.sumCapacity();
      Action action = () -> recallMovements(totalCatapults, transitList);
      view.getCastleListener().showTroopGoldPrompt(player.getGold(), totalCatapults, action);
    }
  }

  private void recallMovements(int totalCatapults, TransitList transitList) {
    commands.finishTransitList(apiContext, totalCatapults, transitList, this::showNoTransit);
  }

  private void onMovementsLoaded(BkServerResponse response) {
    // session and habitat from loadMovements are needed to build the transits.
    showMovements(TransitFactory.buildTransits(response, session, habitat));
  }

  private void cancelMovement(int seconds, Transit transit) {
    commands.finishTransit(apiContext, seconds, transit, this::showNoTransit);
  }

  @Override
  public void onResult(RxNetHandlerFactory context) {
    this.apiContext = context;
  }

  public void setView(TroopMovementView view) {
    this.view = view;
  }

  @Override
  public void attachObserver(MvpView contract) {
    setView((TroopMovementView)contract);
  }

  @Override
  public void onDestroyView() {
    // Replies still in flight are then ignored by showMovements.
    view = null;
  }
}
