package reply;

import android.os.Bundle;

import app.forum.compose.CreateMessageContract;
import app.forum.compose.CreateMessageFragment;
import app.forum.compose.FixedTopicTextSection;

/**
 * Writes a new entry in one discussion (opened from the discussion's reply button). The topic is
 * the discussion title (its row is not shown); only the text is sent. On success the screen closes with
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
    textSection = new FixedTopicTextSection(title != null ? title : "", valid -> contentHelper.setTinted(2, valid));
    contentHelper.setSections(textSection);
  }

  @Override
  public String getLogTag() {
    return "ReplyFragment";
  }
}
