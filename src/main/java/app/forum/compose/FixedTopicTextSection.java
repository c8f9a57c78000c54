package app.forum.compose;

import app.callback2.ResultCallback;

/**
 * The text of a post or a reply under a fixed topic (the thread's or the discussion's): the topic's row is not shown,
 * the text's row is the first.
 */
public class FixedTopicTextSection extends CreateForumThreadSection {

  public FixedTopicTextSection(String topic, ResultCallback<Boolean> listener) {
    super(topic, listener);
  }

  @Override
  protected int getTopicRow() {
    return -1;
  }

  @Override
  protected int getBodyRow() {
    return 0;
  }
}
