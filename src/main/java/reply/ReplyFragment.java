package reply;

import android.os.Bundle;

import app.forum.compose.CreateForumThreadSection;
import app.forum.compose.CreateMessageContract;
import app.forum.compose.CreateMessageFragment;

/**
 * Writes a new entry in one discussion (opened from the discussion's reply button). The topic row
 * is filled with the discussion title; only the text is sent. On success the screen closes with
 * RESULT_OK, so the discussion reloads its messages.
 */
public class ReplyFragment extends CreateMessageFragment {

  public static Bundle createArguments(String discussionId, String title, int playerId) {
    Bundle arguments = new Bundle(3);
    arguments.putString("KEY_DISCUSSION_ID", discussionId);
    arguments.putString("KEY_TITLE", title);
    arguments.putInt("KEY_PLAYER_ID", playerId);
    return arguments;
  }

  @Override
  protected CreateMessageContract createPresenter() {
    final Bundle arguments = getArguments();
    return new ReplyPresenter(arguments != null ? arguments.getString("KEY_DISCUSSION_ID") : null,
        arguments != null ? arguments.getString("KEY_TITLE", "") : "");
  }

  @Override
  public void showTextInput(String title) {
    // The title may be empty; the section is shown either way.
    textSection = new CreateForumThreadSection(title != null ? title : "", valid -> contentHelper.setTinted(2, (Boolean) valid)) {
      // The topic is the discussion's: its row is not shown, the text's row is the first.
      @Override
      protected int getTopicRow() {
        return -1;
      }

      @Override
      protected int getBodyRow() {
        return 0;
      }
    };
    contentHelper.setSections(textSection);
  }

  @Override
  public String getLogTag() {
    return "ReplyFragment";
  }
}
