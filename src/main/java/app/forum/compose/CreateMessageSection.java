/*
 * Adds a recipients row above the parent's topic and body rows and uses discussion length limits
 * instead of forum ones. The parent has two rows when no topic is fixed, so this section has
 * three: row 0 shows the recipient names from entryText, row 1 is the topic and row 2 is the body,
 * because both row getters shift by one.
 */
package app.forum.compose;

import com.dorrefen.bk.model.GameSession2;
import android.content.Context;

import app.callback2.ResultCallback;

import app.support.DrawableIds;
import app.support.StringIds;

import com.dorrefen.bk.ui.viewholder.cells.ICell;
import com.dorrefen.bk.ui.viewholder.cells.MainCell;

public class CreateMessageSection extends CreateForumThreadSection {
  private final String entryText;

  public CreateMessageSection(String entryText, ResultCallback<Boolean> listener) {
    super(listener);
    this.entryText = entryText;
  }

  @Override
  public void bindCell(ICell cell, int pos, Context context) {
    final MainCell mainCell = (MainCell) cell;
    mainCell.setContentVisible(false, false);
    if (pos == 0) {
      mainCell.setImageRes(DrawableIds.recipients);
      mainCell.setTitle(entryText);
    } else {
      // The parent compares pos with the shifted getters, so positions 1 and 2 bind the topic and
      // body fields.
      super.bindCell(cell, pos, context);
    }
  }

  @Override
  protected int getTopicMaxLength() {
    return GameSession2.getInstance().getDefaultValues().discussionTitleLength;
  }

  @Override
  protected int getBodyMaxLength() {
    return GameSession2.getInstance().getDefaultValues().discussionEntryContentLength;
  }

  @Override
  public int itemCount2() {
    return super.itemCount2() + 1;
  }

  @Override
  public String sectionName() {
    return "CreateMessageSection";
  }

  @Override
  protected int getTopicRow() {
    return super.getTopicRow() + 1;
  }

  @Override
  public int getBodyRow() {
    return super.getBodyRow() + 1;
  }

  @Override
  protected int headerResId() {
    return StringIds.recipients;
  }
}
