package com.dorrefen.bk.ui.game.castle.map.player;

import app.callback2.ActionCallback;
import android.os.Message;

import app.support.GameSession;
import app.view.lifecycle.ViewLifecycle;

import com.dorrefen.bk.model.habitat.PublicHabitatSort;
import com.dorrefen.bk.model.server.DefaultValues;
import com.dorrefen.bk.ui.game.castle.map.MenuActions;

import events.MapChangedEvent;

import kotlin.jvm.functions.Function0;

import app.net.parse.RxNetHandlerFactory;

/**
 * Presenter-side events of the player profile screen: button taps, menu actions, highlight changes
 * and name submission.
 */
interface PlayerProfileCallbacks extends ViewLifecycle, ActionCallback {
  void onDismissPlayerClicked();

  void onInvitePlayerClicked();

  void onAcceptApplicantClicked();

  void onDeclineApplicantClicked();

  void onRevokeInvitationClicked();

  /**
   * Called with the session, server default values and the id of the profile to show.
   */
  void onSetup(GameSession sesssion, DefaultValues defaultValues, int id);

  void onSortOptionSelected(PublicHabitatSort.SortOption mSortOption);

  void onMessage(Message message);

  void onMapChanged(MapChangedEvent event);

  /**
   * Raised when highlighting the player would reach the server's highlight maximum.
   */
  void onHighlightLimitReached();

  void onProfileActionClicked();

  void onMenuAction(MenuActions menuActions);

  void onRankingsClicked();

  void onHighlightToggled(boolean state);

  void onRefresh();

  void onNameSubmitted(String title);

  void onStatisticsClicked();

  /** The description editor's revert: the player's stored description is shown again. */
  void onHabitatsUpdated();

  /** The description editor's copy: the edited text goes into the clipboard history. */
  void onDismissPlayer();

  /** The description editor's save; source supplies the edited text when called. */
  void showMessage(Function0<?> source);

  /** The description editor's paste: the newest clipboard entry becomes the edited text. */
  void refreshView();

  void setNavigator(RxNetHandlerFactory navigator);

  /** Shows the profile again from the loaded data. */
  void dismiss();
}
