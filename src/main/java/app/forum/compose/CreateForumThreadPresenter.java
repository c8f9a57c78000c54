/*
 * Drives thread creation for the compose screen. loadTargets does no lookup and only calls
 * showTextInput(null) on the view, which the thread fragment answers by building the input
 * section. submit needs forumParams, which onResult stores. It then calls deleteThread with the
 * topic and message; that callback calls loadAllThreads, and its callback closes the view with a
 * result.
 */
package app.forum.compose;

import mvp.MvpView;

import com.dorrefen.bk.model.Database;

import app.forum.ThreadActions;
import app.forum.ForumThreadRequests;

import forum.ForumNetwork;
import forum.ForumNetworkImpl;

import app.net.parse.RxNetHandlerFactory;

class CreateForumThreadPresenter implements CreateMessageContract {
  private final ThreadActions threadCreator;
  private final ForumNetwork messageCreator;
  private RxNetHandlerFactory forumParams;
  private CreateMessageView view;

  CreateForumThreadPresenter() {
    threadCreator = new ForumThreadRequests();
    messageCreator = new ForumNetworkImpl();
  }

  private void showFailure() {
    if (view != null) {
      view.showTextInput(null);
    }
  }

  private void finishWithResult() {
    if (view != null) {
      view.closeWithResult();
    }
  }

  private void createEntry() {
    if (forumParams != null) {
      messageCreator.loadAllThreads(forumParams, this::finishWithResult);
    }
  }

  @Override
  public void submit(String topic, String message) {
    // Does nothing until onResult has stored forumParams, so a submit before that is dropped.
    if (forumParams != null) {
      threadCreator.deleteThread(forumParams, topic, message, this::createEntry);
    }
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

  @Override
  public void loadTargets(Database database, int[] targetIds) {
    showFailure();
  }
}
