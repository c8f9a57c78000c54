/*
 * Reuses the message compose screen to start a forum thread. It swaps in the thread presenter and
 * loads without target ids, then builds a topic-and-body section when the presenter calls
 * showTextInput, and it tints the send button as the input turns valid or invalid.
 */
package app.forum.compose;

import app.ui.base.FragmentUtils;

import app.support.StringIds;

public class CreateForumThreadFragment extends CreateMessageFragment {
  @Override
  public void showTextInput(String targetName) {
    // Ignores targetName, so the presenter's showTextInput(null) still builds the section, where
    // the parent version would skip a null name.
    textSection = new CreateForumThreadSection(this::showResult2);
    contentHelper.setSections(textSection);
  }

  @Override
  protected void onLoadData() {
    if (FragmentUtils.isSessionConnected(session) && presenter != null) {
      presenter.loadTargets(session.session.getDatabase(), null);
    }
  }

  private void showResult2(Boolean inputValid) {
    contentHelper.setTinted(2, inputValid);
  }

  @Override
  protected CreateMessageContract createPresenter() {
    return new CreateForumThreadPresenter();
  }

  @Override
  public String getLogTag() {
    return "CreateForumThreadFragment";
  }

  @Override
  protected int getTitleResId() {
    return StringIds.create_forum_thread;
  }
}
