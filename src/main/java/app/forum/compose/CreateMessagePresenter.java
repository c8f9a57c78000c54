/*
 * Presenter for the message compose screen. loadTargets stores the ids, looks up the players in
 * the database and passes their joined names to showTextInput. onResult stores forumParams. submit
 * needs both the ids and forumParams before it calls fetchForIds, whose callback closes the view
 * with a result.
 */
package app.forum.compose;

import mvp.MvpView;

import com.dorrefen.bk.model.Database;
import com.dorrefen.bk.model.Player;

import app.discussion.DiscussionRequests;
import app.discussion.DisposableContainer;

import game.text.TextFormats;

import app.net.parse.RxNetHandlerFactory;

class CreateMessagePresenter implements CreateMessageContract {
  private final DisposableContainer targetSender;
  private RxNetHandlerFactory forumParams;
  private int[] targetIds;
  private CreateMessageView view;
  private Player[] targets;

  CreateMessagePresenter() {
    targetSender = new DiscussionRequests();
  }

  private void finishWithResult() {
    if (view != null) {
      view.closeWithResult();
    }
  }

  private void showTargetNames() {
    if (view != null) {
      // A null players array is joined as an empty array instead.
      view.showTextInput(TextFormats.joinUnitNames(targets != null ? targets : new Player[0]));
    }
  }

  @Override
  public void submit(String topic, String message) {
    // Both onResult and loadTargets must have run first; otherwise submit does nothing.
    if (forumParams != null && targetIds != null) {
      targetSender.fetchForIds(forumParams, targetIds, topic, message, this::finishWithResult);
    }
  }

  @Override
  public void loadTargets(Database database, int[] targetIds) {
    this.targetIds = targetIds;
    targets = database.getPlayers(targetIds);
    showTargetNames();
  }

  @Override
  public void onResult(RxNetHandlerFactory forumParams) {
    this.forumParams = forumParams;
  }

  @Override
  public void attachObserver(MvpView mvpView) {
    setView((CreateMessageView) mvpView);
  }

  public void setView(CreateMessageView view) {
    this.view = view;
  }

  @Override
  public void onDestroyView() {
    this.view = null;
  }
}
