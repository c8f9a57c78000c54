/*
 * Presenter for a single transit: showTransit stores the session and transit, then pushes them to
 * the view with a cancel flag. A units change goes through the move helper, then a data refresh,
 * and then recomputes the cancel state. A transit change goes through the confirm helper and ends
 * by dismissing the view. onResult must supply the request factory before either chain does
 * anything, and both change handlers expect showTransit to have been called first.
 */
package com.dorrefen.bk.ui.game.castle.units;

import mvp.MvpView;
import app.net.parse.RxNetHandlerFactory;
import app.welvera.WelveRaApi;
import app.welvera.WelveRaNetworkApi;

import com.dorrefen.bk.model.GameSession2;
import com.dorrefen.bk.model.Session;
import com.dorrefen.bk.model.habitat.Transit;

public class RecallUnitsPresenter implements UnitsView {

  private final WelveRaApi moveHelper;

  private final ActionConfirmListener recallHelper;

  private TransitActionView view;
  private Session currentSession;
  private Transit t;
  private RxNetHandlerFactory session;

  public RecallUnitsPresenter() {
    this.moveHelper = new WelveRaNetworkApi();
    this.recallHelper = new TransitResponseHandler();
  }

  private void updateCancelState() {
    // Does nothing until both a view and a transit are present.
    if(this.view != null && this.t != null) {
      boolean isAbilityEnabled = GameSession2.getInstance().getDefaultValues().featureCancelAttack;
      boolean isHabitatOwner = this.t.getHabitat() != null &&
          this.t.getHabitat().isOwnHabitat();
      boolean canCancel = this.t.getTransitType() != null &&
          this.t.getTransitType().isCancelable();
      // Cancel is offered only when the feature flag is on, the transit's habitat is the player's
      // own and its type is cancelable. A missing habitat or type counts as false.
      boolean allowCancel = isAbilityEnabled && isHabitatOwner && canCancel;
      this.view.updateTransit(this.t, allowCancel);
    }
  }

  private void dismissView() {
    if(this.view != null) {
      this.view.dismiss();
    }
  }

  private void refreshAfterMove() {
    if(this.session != null) {
      // After the reload, the session data is refreshed and the cancel state is recomputed in its
      // callback.
      com.dorrefen.bk.model.GameSession.sendRequestWithoutData(this.currentSession, this.session, this::updateCancelState);
    }
  }

  @Override
  public void onUnitsChanged() {
    if(this.session != null && this.t.getHabitat() != null) {
      this.moveHelper.reloadRounds(this.session, this.t.getHabitat().getId2(), this::refreshAfterMove);
    }
  }

  @Override
  public void onTransitsChanged() {
    if(this.session != null && this.t.getId() != null) {
      this.recallHelper.onConfirm(this.session, this.t.getId(), this::dismissView);
    }
  }

  @Override
  public void showTransit(Session currentSession, Transit t) {
    this.currentSession = currentSession;
    this.t = t;

    updateCancelState();
  }

  @Override
  public void onResult(RxNetHandlerFactory session) {
    this.session = session;
  }

  @Override
  public void attachObserver(MvpView observer) {
    this.setView((TransitActionView) observer);
  }

  public void setView(TransitActionView mView) {
    this.view = mView;
  }

  @Override
  public void onDestroyView() {
    // Once the view is cleared, updateCancelState and dismissView skip the view.
    this.view = null;
  }
}
