/*
 * Draws forum posts as selectable message cells showing author, formatted date and content, with
 * per-post actions whose availability depends on the current user and the author's alliance. Taps
 * on the header or text either open a cell's actions or, while any post is selected, pass the post
 * to the click handler.
 */
package app.forum;

import android.content.Context;
import android.view.View;

import app.callback2.FormattedText;
import app.callback2.ResultCallback;

import com.dorrefen.bk.model.alliance.ForumThreadEntry;
import com.dorrefen.bk.ui.viewholder.cells.ICell;
import com.dorrefen.bk.ui.viewholder.cells.MessageCell;

import java.util.List;
import java.util.Set;

import app.sections.base.SelectableListSection;
import app.errors.DateFormatter;

class ForumThreadSection extends SelectableListSection {

    private final FormattedText actionHandler;
    private final ResultCallback clickHandler;
    private final int currentUserId;

    ForumThreadSection(List posts, Set selectedIds, int currentUserId, ResultCallback clickHandler, FormattedText actionHandler) {
        super(posts, selectedIds, null, clickHandler);
        this.actionHandler = actionHandler;
        this.clickHandler = clickHandler;
        this.currentUserId = currentUserId;
    }

    /**
     * Sending a message is offered only on posts by someone else, and showing the author's
     * alliance only when that alliance id is positive; every other action stays enabled.
     */
    private Boolean isActionEnabled(ForumThreadEntry post, MessageCell.MessageAction action) {
        switch (action) {
            case SEND_MESSAGE:
                return currentUserId != post.getAuthor().getId();
            case SHOW_AUTHOR_ALLIANCE:
                return post.getAuthor().getAlliance().getId() > 0;
            default:
                return true;
        }
    }

    private void onCellClick(MessageCell cell, ForumThreadEntry item, View view) {
        // With nothing selected a tap only expands or collapses the cell's actions; once any post
        // is selected, taps are forwarded to clickHandler with the post.
        if (hasNoSelection()) {
            cell.toggleActions();
        } else {
            clickHandler.onResult(item);
        }
    }

    protected void bindCell(ICell cellBase, ForumThreadEntry item, boolean isSelected, Context context, boolean useCompactMode) {
        MessageCell cell = (MessageCell) cellBase;
        // Visibility is set and the cell reset before binding, with actions hidden, so nothing
        // from an earlier bind stays shown.
        cell.setContentVisible(useCompactMode, false);
        cell.setActionsVisible(false);
        cell.reset();

        // Without a context the date is left as an empty string.
        cell.bindSimpleText(item.getAuthor().getName(), context != null ? DateFormatter.format(context, item.getCreationDate()) : "", item.getContent());

        cell.bindActions(actionHandler, item, action -> isActionEnabled(item, action));

        // Set cell as selected
        cell.setSelected(isSelected);

        // Header and text share one listener, so both follow the same tap rule.
        View.OnClickListener clickListener = v -> onCellClick(cell, item, v);
        cell.setHeaderClickListener(clickListener);
        cell.setOnTextClickListener(clickListener);
    }

    @Override
    protected void bindItem(ICell cell, Object item, boolean isSelected, Context context, boolean useCompactMode) {
        bindCell(cell, (ForumThreadEntry) item, isSelected, context, useCompactMode);
    }

    @Override
    public Class cellClass(int position) {
        return MessageCell.class;
    }

    @Override
    public String sectionName() {
        return "ForumThreadSection";
    }
}
