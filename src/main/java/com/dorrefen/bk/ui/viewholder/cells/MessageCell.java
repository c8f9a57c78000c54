/*
 * Message row that adds an author and subject header and a row of floating action buttons to the
 * inherited link-text cell. createView looks up the header, both text views, the action container
 * and one button per MessageAction under the content view. It also makes the header and the link
 * text pass long presses on to the row. bindActions wires each button to the given callback, with
 * an enabled state per action. bindLinkText shows the header only when there is a subject or an
 * author, while setContent hides it. reset clears the header texts, shows the header and hides the
 * actions.
 */
package com.dorrefen.bk.ui.viewholder.cells;

import callbacks.ActionStateProvider;
import app.callback2.FormattedText;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import app.support.LayoutIds;
import app.support.MenuIds;
import app.ui.util.ViewUtils;

import ui.cells.LinkTextCell;

import java.util.HashMap;
import java.util.Map;

public class MessageCell extends LinkTextCell {

  @Override
  protected int getContentId() {
    return MenuIds.cellContent;
  }

  @Override
  protected int getLayoutId() {
    return LayoutIds.messageCell;
  }

  public enum MessageAction {
    SHOW_AUTHOR_PROFILE,
    SHOW_AUTHOR_ALLIANCE,
    SEND_MESSAGE,
    COPY_MESSAGE_CONTENT
  }

  private TextView subjectView;
  private TextView authorView;
  private View headerView;
  private View actionsContainer;

  /**
   * One button per action, filled in createView; bindActions skips any action without an entry.
   */
  private final Map<MessageAction, FloatingActionButton> actionButtons = new HashMap<>();

  public void bindActions(final FormattedText formattedText, final Object action,
    ActionStateProvider actionStates) {

    for (MessageAction value : MessageAction.values()) {
      final FloatingActionButton fab = actionButtons.get(value);
      if (fab == null) continue;

      // A disabled button loses its listener and is drawn at half opacity. An enabled one passes
      // the bound object and its action to the callback on each click.
      final boolean enabled = actionStates.apply(value);
      fab.setOnClickListener(
        enabled ? (onClickEvent) -> dispatchAction(formattedText, action, value, onClickEvent)
          : null);
      fab.setEnabled(enabled);
      fab.setAlpha(enabled ? 1f : 0.5f);
    }
  }

  @Override
  public void reset() {
    super.reset();

    authorView.setText("");
    subjectView.setText("");

    headerView.setVisibility(View.VISIBLE);

    // Actions start hidden after each reset; toggleActions or setActionsVisible shows them.
    setActionsVisible(false);
  }

  @Override
  public View createView(LayoutInflater inflater, ViewGroup container) {
    // This local holds the root view returned by the parent, and the long-press lambda below
    // captures it. The lookups use the inherited contentView field instead.
    final View contentView = super.createView(inflater, container);

    headerView = ViewUtils.findChildView(this.contentView, MenuIds.messageHeader);
    authorView = (TextView) ViewUtils.findChildView(this.contentView, MenuIds.messageAuthor);
    subjectView = (TextView) ViewUtils.findChildView(this.contentView, MenuIds.messageSubject);
    actionsContainer = ViewUtils.findChildView(this.contentView, MenuIds.messageActions);
    actionButtons.put(MessageAction.SHOW_AUTHOR_PROFILE,
      (FloatingActionButton) ViewUtils.findChildView(this.contentView, MenuIds.showAuthorProfileButton));
    actionButtons.put(MessageAction.SHOW_AUTHOR_ALLIANCE,
      (FloatingActionButton) ViewUtils.findChildView(this.contentView, MenuIds.showAuthorAllianceButton));
    actionButtons.put(MessageAction.SEND_MESSAGE,
      (FloatingActionButton) ViewUtils.findChildView(this.contentView, MenuIds.sendMessageButton));
    actionButtons.put(MessageAction.COPY_MESSAGE_CONTENT,
      (FloatingActionButton) ViewUtils.findChildView(this.contentView, MenuIds.copyMessageContentButton));

    // The header and the text take the row's taps and cover it, so they hand a long press on to the row's own
    // long-press handling (a list's selection); a row that takes no long press gets none.
    final View.OnLongClickListener toRow = v -> contentView.isLongClickable() && contentView.performLongClick();
    headerView.setOnLongClickListener(toRow);
    ViewUtils.findChildView(this.contentView, MenuIds.link_text).setOnLongClickListener(toRow);

    return contentView;
  }

  @Override
  public void setContent(CharSequence content) {
    // Content-only messages show no header; bindLinkText shows it again when needed.
    headerView.setVisibility(View.GONE);

    super.setContent(content);
  }

  @Override
  public void bindLinkText(String subjectText, String authorText, String contentText,
    boolean showExternalLinkWarning) {

    // The header is hidden only when both the subject and the author are null; an empty string
    // still shows it.
    final boolean isTitleHidden = subjectText == null && authorText == null;
    headerView.setVisibility(isTitleHidden ? View.GONE : View.VISIBLE);

    // While the header is hidden, the text views keep what they held, which after reset is empty.
    if (!isTitleHidden) {
      this.authorView.setText(subjectText);
      this.subjectView.setText(authorText);
    }

    super.bindLinkText(subjectText, authorText, contentText, showExternalLinkWarning);
  }

  private boolean isActionsVisible() {
    // Both GONE and INVISIBLE count as hidden, so toggleActions then shows the container.
    return actionsContainer.getVisibility() == View.VISIBLE;
  }

  private static void dispatchAction(final FormattedText action, final Object o,
    MessageAction msgAction, View onClickEvent) {

    // The clicked view is not passed on.
    action.accept(o, msgAction);
  }

  public void setActionsVisible(boolean visible) {
    actionsContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
  }

  public void toggleActions() {
    setActionsVisible(!isActionsVisible());
  }

  /**
   * Taps on the author/subject header; createView must have run.
   */
  public void setHeaderClickListener(View.OnClickListener listener) {
    headerView.setOnClickListener(listener);
  }
}
