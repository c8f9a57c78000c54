/*
 * Holds the topic and body inputs of a compose form as a list section and tells the listener
 * whether the input is valid. bindCell creates one input field per row, and its text watchers copy
 * edits into topic and body and re-run updateSubmitState. appendText adds picked text to whichever
 * field was created. Row positions and length limits come from overridable methods, so subclasses
 * can shift the rows and change the limits.
 */
package app.forum.compose;

import com.dorrefen.bk.model.GameSession2;
import android.content.Context;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.TextView;

import app.callback2.ResultCallback;

import app.errors.BooleanUtils;
import app.section.Section;
import app.support.StringIds;
import app.ui.base.TextInputBuilder;

import com.dorrefen.bk.ext.exceptions.DumbDeveloperException;
import com.dorrefen.bk.ui.viewholder.cells.ICell;
import com.dorrefen.bk.ui.viewholder.cells.MainCell;
import com.dorrefen.bk.view.TextWatcherAdapter;

public class CreateForumThreadSection extends Section {
  /**
   * True when a topic was passed to the constructor; the section then counts one row fewer.
   */
  private final boolean hasFixedTopic;
  private String body = "";
  private String topic = "";
  private final ResultCallback<Boolean> listener;
  private final int topicMaxLength;
  private final int bodyMaxLength;
  private TextInputBuilder topicField;
  private TextInputBuilder bodyField;

  public CreateForumThreadSection(ResultCallback<Boolean> listener) {
    this(null, listener);
  }

  /**
   * With a fixed topic only the shown field is checked; otherwise both fields need text.
   */
  private void updateSubmitState() {
    final boolean valid;
    if (hasFixedTopic) {
      // Since getTopicRow returns 0 or 1 in the shown code, this checks the topic string: a fixed
      // topic "News" has length 4, so the result is true even while the body is empty.
      valid = (getTopicRow() < 0 ? body : topic).length() > 0;
    } else {
      // Length is checked before trimming, so a body of only spaces counts as text here; the
      // fragment's submit trims it and rejects it.
      valid = body.length() > 0 && topic.length() > 0;
    }
    listener.accept(valid);
  }

  void appendText(String text) {
    // Adds to the topic when its field has been created, otherwise to the body, then calls
    // notifyItemClicked with that field's row.
    if (topicField.created) {
      topic = topic + text;
      notifyItemClicked(getTopicRow());
    } else if (bodyField.created) {
      body = body + text;
      notifyItemClicked(getBodyRow());
    }
  }

  public CreateForumThreadSection(final String topic, ResultCallback<Boolean> listener) {
    hasFixedTopic = topic != null;
    if (hasFixedTopic) {
      this.topic = topic;
    }
    this.listener = listener;
    // These overridable getters run during construction, before any subclass fields are set; the
    // shown overrides only read the session defaults.
    topicMaxLength = getTopicMaxLength();
    bodyMaxLength = getBodyMaxLength();
  }

  protected int getTopicRow() {
    return 0;
  }

  protected int getBodyRow() {
    return 1;
  }

  protected int getTopicMaxLength() {
    return GameSession2.getInstance().getDefaultValues().forumThreadTopicLength;
  }

  protected int getBodyMaxLength() {
    return GameSession2.getInstance().getDefaultValues().forumMessageContentLength;
  }

  @Override
  public void bindCell(ICell cell, int pos, Context context) {
    final MainCell mainCell = (MainCell) cell;
    if (pos == getTopicRow()) {
      // The LengthFilter caps typing at topicMaxLength, and the watcher below also ignores any
      // text longer than that.
      topicField = new TextInputBuilder().addFilter(new InputFilter.LengthFilter(topicMaxLength))
          .setTextWatcher(new TextWatcherAdapter() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
              if (s.length() <= topicMaxLength) {
                topic = s.toString();
                updateSubmitState();
              }
            }
          }).build(context, StringIds.topic_hint).setMaxLength(topicMaxLength);
      // Writes the stored topic, such as a fixed topic, into the newly built field.
      if (!TextUtils.isEmpty(topic)) {
        topicField.setText(topic);
      }
      mainCell.setEditText(topicField);
    } else if (pos == getBodyRow()) {
      bodyField = new TextInputBuilder().addFilter(new InputFilter.LengthFilter(bodyMaxLength))
          .multiLine()
          .setEditorActionListener(CreateForumThreadSection::onBodyKey)
          .setTextWatcher(new TextWatcherAdapter() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
              if (s.length() <= bodyMaxLength) {
                body = s.toString();
                updateSubmitState();
              }
            }
          })
          .build(context, StringIds.message_hint)
          .setMaxLength(bodyMaxLength);
      if (!TextUtils.isEmpty(body)) {
        bodyField.setText(body);
      }
      mainCell.setEditText(bodyField);
    }
    mainCell.setContentVisible(false, false);
  }

  private static boolean onBodyKey(TextView view, int keyCode, KeyEvent event) {
    // Returning false leaves the editor action unhandled, so the field keeps its default
    // behaviour.
    return false;
  }

  @Override
  public Object getItem(int pos) {
    if (pos == getTopicRow()) {
      return topic;
    } else if (pos == getBodyRow()) {
      return body;
    }
    throw new DumbDeveloperException("You have to add comparable item for cell position " + pos);
  }

  @Override
  public int itemCount2() {
    // Subtracts BooleanUtils.toInt(hasFixedTopic) from two, so a fixed topic takes the topic row
    // off the count.
    return 2 - BooleanUtils.toInt(hasFixedTopic);
  }

  @Override
  public Class cellClass(int pos) {
    return MainCell.class;
  }

  String getBody() {
    // Trimmed on read, so callers get no leading or trailing spaces while the stored text keeps
    // them for the field.
    return body.trim();
  }

  public String getTopic() {
    return topic.trim();
  }

  @Override
  public String sectionName() {
    return "CreateMessageForumThreadSection";
  }
}
