/*
 * Shows a preview of a message list: up to four messages plus a "more" row when the total exceeds
 * five, or one placeholder row when the list is empty. Tapping a row passes its message, or null
 * for the "more" row, to the click callback. removeMessages keeps the title, total and preview
 * counts in step with the list.
 */
package com.dorrefen.bk.ui.game.inbox.messages.base;

import android.content.Context;

import app.callback2.ResultCallback;
import app.errors.DateFormatter;
import sections.RegionBuildingStream;
import app.support.DrawableIds;
import app.support.StringIds;

import com.dorrefen.bk.ext.ResourceManager;
import com.dorrefen.bk.model.BaseDiscussion;
import com.dorrefen.bk.model.MessageList;
import com.dorrefen.bk.ui.viewholder.cells.ICell;
import com.dorrefen.bk.ui.viewholder.cells.MainCell;

import game.text.StringUtils;

public class MessageSection extends RegionBuildingStream {
  private final MessageList messages;
  private final String title;
  private int totalCount;
  private int previewCount;

  public MessageSection(MessageList messages, String title, int totalCount, ResultCallback cb,
                        ResultCallback callback) {
    super(messages.getTitle(), null, callback);
    this.title = title;
    this.totalCount = totalCount;
    this.messages = messages;
    // The preview holds at most four messages; the fifth row is reserved for "more".
    previewCount = Math.min(messages.size(), 4);
    setSelectionListener(p -> dispatchClick(cb, p));
  }

  public void removeMessages(String[] messagesDeleted) {
    int sizeBefore = messages.size();
    for (String messageId : messagesDeleted) {
      messages.removeMessage(messageId);
    }
    super.setTitle(messages.getTitle());
    // The title, total and preview count are recomputed, because removal changes the message count.
    totalCount = Math.max(0, totalCount - (sizeBefore - messages.size()));
    previewCount = Math.min(messages.size(), 4);
  }

  @Override protected String getTitle() {
    return title;
  }

  @Override public int getItemCount() {
    if (!messages.isEmpty()) {
      // For example, 10 listed with a total of 12 gives 4 + 1 = 5 rows. A total of 5 with 5 listed
      // gives all 5 rows and no "more" row.
      return totalCount > 5 ? previewCount + 1 : messages.size();
    }
    return 1;
  }

  @Override public Object getItem(int position) {
    if (messages.isEmpty()) {
      return StringIds.no_messages;
    }

    if (isMoreItem(position)) {
      return StringUtils.formatPath2(totalCount, previewCount);
    }

    return messages.getMessage(position);
  }

  @Override public void bindCell(ICell cell, int position, Context context) {
    if (cell instanceof MainCell) {
      MainCell mainCell = (MainCell) cell;
      mainCell.setContentVisible(false, false);

      if (messages.isEmpty()) {
        mainCell.setSubtitleRes(context, StringIds.no_messages);
      } else if (isMoreItem(position)) {
        String moreString = ResourceManager.getInstance()
            .getFormattedStringFromContext(context, StringIds.more_messages, totalCount - previewCount);
        mainCell.setSubtitle(moreString);
        mainCell.setSelectedPadding(true);
      } else {
        BaseDiscussion message = messages.getMessage(position);
        mainCell.setTitle(message.getTitle());
        // The first flag is false from position totalCount - 1 onward, e.g. for row 2 when the
        // total is 3.
        mainCell.setContentVisible(position < totalCount - 1, true);
        String date = context == null ? "" : DateFormatter.format(context, message.getDate());
        mainCell.setSubtitle(date);
        mainCell.setImageRes(
            message.isRead() ? DrawableIds.message_read : DrawableIds.message_unread);
      }
    }
  }

  @Override public Class getCellClass(int position) {
    return MainCell.class;
  }

  private boolean isMoreItem(int position) {
    // The "more" row sits right after the preview, and only when the total exceeds five.
    return position == previewCount && totalCount > 5;
  }

  private void dispatchClick(ResultCallback cb, int position) {
    // The "more" row reports null instead of a message.
    Object msg = isMoreItem(position) ? null : messages.getMessage(position);
    cb.onResult(msg);
  }

  @Override public String sectionName() {
    return "MessageSection";
  }

  @Override protected boolean isItemSelectable(int position) {
    // The empty placeholder cannot be selected; otherwise every row can, including "more".
    return !messages.isEmpty();
  }
}
