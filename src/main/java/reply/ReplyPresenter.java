package reply;

import app.discussion.DiscussionRequests;
import app.forum.compose.CreateMessageContract;
import app.forum.compose.CreateMessageView;
import app.net.parse.RxNetHandlerFactory;

import com.dorrefen.bk.model.Database;

import mvp.MvpView;

/**
 * Sends the reply as a new entry of the discussion and closes the screen once the server
 * accepted it.
 */
class ReplyPresenter implements CreateMessageContract {
  private final DiscussionRequests requests = new DiscussionRequests();
  private final String discussionId;
  private final String title;
  private RxNetHandlerFactory params;
  private CreateMessageView view;

  ReplyPresenter(String discussionId, String title) {
    this.discussionId = discussionId;
    this.title = title;
  }

  private void finishWithResult() {
    if (view != null) {
      view.closeWithResult();
    }
  }

  @Override
  public void submit(String topic, String message) {
    // Nothing is sent until the request parameters and the discussion id are known.
    if (params != null && discussionId != null) {
      requests.fetchPair(params, discussionId, message, this::finishWithResult);
    }
  }

  @Override
  public void loadTargets(Database database, int[] targetIds) {
    // A reply has no recipients to look up; the input is shown with the discussion title.
    if (view != null) {
      view.showTextInput(title);
    }
  }

  @Override
  public void onResult(RxNetHandlerFactory params) {
    this.params = params;
  }

  @Override
  public void attachObserver(MvpView mvpView) {
    this.view = (CreateMessageView) mvpView;
  }

  @Override
  public void onDestroyView() {
    this.view = null;
  }
}
