/*
 * Turns a list of DiscussionItem entries into list rows. Messages become MessageCell rows with
 * author, date, text and actions shown on tap. Participant changes and the unread marker become
 * one-line MainCell rows. cellClass and isItemSelectable both test the item kind, so the casts in
 * bindCell match the cell that was created. Summaries of participant changes are built from string
 * resources and the player names, and each message row gets the action callback supplied by the
 * fragment.
 */
package app.discussion;

import android.content.Context;
import android.view.View;

import app.callback2.FormattedText;
import app.errors.DateFormatter;
import app.section.Section;
import app.support.StringIds;

import com.dorrefen.bk.ext.ResourceManager;
import com.dorrefen.bk.model.DiscussionEntry;
import com.dorrefen.bk.model.DiscussionMemberChange;
import com.dorrefen.bk.model.Player;
import com.dorrefen.bk.ui.viewholder.cells.ICell;
import com.dorrefen.bk.ui.viewholder.cells.MainCell;
import com.dorrefen.bk.ui.viewholder.cells.MessageCell;

import game.text.TextFormats;

import java.util.Arrays;
import java.util.List;

import app.log.Logger;

class DiscussionDetailSection extends Section {
    private final ResourceManager strings = ResourceManager.getInstance();
    /**
     * Holds DiscussionItem objects; positions index straight into this list, which getItem and
     * itemCount2 read directly.
     */
    private final List messages;
    private final FormattedText callback;
    /**
     * Compared with each message author to hide the send-message action on the reader's own
     * messages.
     */
    private final int currentPlayerId;

    DiscussionDetailSection(List messages, int currentPlayerId, FormattedText callback) {
        this.messages = messages;
        this.callback = callback;
        this.currentPlayerId = currentPlayerId;
    }

    @Override
    public void bindCell(ICell cell, int i, Context context) {
        DiscussionItem item = (DiscussionItem) messages.get(i);
        DiscussionEntry message = item.getMessage();
        DiscussionMemberChange entry = item.getEntry();
        ReadStatus header = item.getHeader();
        // Kind 0 is a message, kind 1 a participant change, kind 2 a status line
        if (item.getKind() == 0 && message != null) {
            MessageCell messageCell = (MessageCell) cell;
            Player sender = message.getPlayer();
            // Without a sender, the text and actions are not bound, but the click listeners below
            // are still set.
            if (sender != null) {
                messageCell.bindSimpleText(sender.getName(), context != null ? DateFormatter.format(context, message.getCreationDate()) : "", message.getContent());
                // The filter decides for each action whether it appears; see shouldShowAction.
                messageCell.bindActions(callback, message, messageAction -> shouldShowAction(sender, messageAction));
            }
            View.OnClickListener onClickListener = v -> onCellClicked(messageCell, v);
            messageCell.setHeaderClickListener(onClickListener);
            messageCell.setOnTextClickListener(onClickListener);
            // Actions start hidden on every bind, and a tap on the header or the text toggles
            // them.
            messageCell.setActionsVisible(false);
            // True for every row except the last: with 4 items, rows 0 to 2 get true and row 3
            // gets false.
            messageCell.setContentVisible(i < itemCount2() - 1, false);
        } else if (item.getKind() == 1 && entry != null) {
            String action = buildSummary(context, entry);
            // A null summary, from zero targets or an unknown action type, leaves the cell
            // unbound.
            if (action != null) {
                bindTextCell(cell, action, i);
            }
        } else if (item.getKind() == 2 && header != null && header.getState() == 1) {
            bindTextCell(cell, strings.getStringFromContext(context, StringIds.discussion_unread_marker), i);
        }
    }

    private static void onCellClicked(MessageCell messageCell, View v) {
        messageCell.toggleActions();
    }

    /**
     * The flag is true only when a next item exists and is a message. The size check comes first,
     * so the last row never reads past the end of the list.
     */
    private void bindTextCell(ICell cell, String text, int position) {
        MainCell subtitleCell = (MainCell) cell;
        subtitleCell.setSubtitleMulti(text);
        subtitleCell.setContentVisible(position < itemCount2() - 1 &&
            ((DiscussionItem) messages.get(position + 1)).getKind() == 0, false);
    }

    /**
     * Action type 0 picks the added strings and 1 the removed or left strings; any other type
     * returns null. For several targets, every name but the last is joined and the last is passed
     * on its own: targets A, B, C give the joined A and B, then C, then the performer.
     */
    private String buildSummary(Context context, DiscussionMemberChange entry) {
        String message = null;
        Player player = entry.getPerformingPlayer();
        Player[] targetArray = entry.getTargetPlayers();

        int targetCount = targetArray.length;
        boolean singleTarget = (targetCount == 1);

        switch (entry.getActionType()) {
            case 0:
                if (singleTarget) {
                    message = this.strings.getFormattedStringFromContext(context, StringIds.discussion_added_one, targetArray[0].getName(), player.getName());
                } else {
                    if (targetArray.length > 0) {
                        String lastPlayerName = targetArray[targetArray.length - 1].getName();
                        String playerName = joinTargetNames(targetArray);
                        message = this.strings.getFormattedStringFromContext(context, StringIds.discussion_added_many, playerName, lastPlayerName, player.getName());
                    } else {
                        // With no targets the change id is reported and no summary is returned.
                        String errorMessage = "targetPlayerArray length is 0 - " + entry.getChangeId();
                        Logger.tag("DiscussionDetailSection").report(errorMessage, new ArrayIndexOutOfBoundsException(errorMessage));
                    }
                }
                break;
            case 1:
                // A single target who is also the performer is reported as leaving rather than
                // being removed.
                if (singleTarget && player.isSamePlayer(targetArray[0])) {
                    message = this.strings.getFormattedStringFromContext(context, StringIds.discussion_left, player.getName());
                } else if (singleTarget) {
                    message = this.strings.getFormattedStringFromContext(context, StringIds.discussion_removed_one, targetArray[0].getName(), player.getName());
                } else {
                    if (targetArray.length > 0) {
                        String lastPlayerName = targetArray[targetArray.length - 1].getName();
                        String playerName = joinTargetNames(targetArray);
                        message = this.strings.getFormattedStringFromContext(context, StringIds.discussion_removed_many, playerName, lastPlayerName, player.getName());
                    } else {
                        String errorMessage = "targetPlayerArray length is 0 - " + entry.getChangeId();
                        Logger.tag("DiscussionDetailSection").report(errorMessage, new ArrayIndexOutOfBoundsException(errorMessage));

                    }
                }
                break;
        }
        return message;
    }

    /**
     * The send-message action is hidden on the reader's own messages, and the alliance action
     * shows only for a positive alliance id; every other action shows.
     */
    private Boolean shouldShowAction(Player messagePlayer, MessageCell.MessageAction messageAction) {
        switch (messageAction) {
            case SEND_MESSAGE:
                return this.currentPlayerId != messagePlayer.getId();
            case SHOW_AUTHOR_ALLIANCE:
                return messagePlayer.getAlliance().getId() > 0;
        }
        return Boolean.TRUE;
    }

    /**
     * Joins the names of every player but the last with TextFormats, and gives an empty string for
     * zero or one player.
     */
    private String joinTargetNames(Player[] targetPlayerArray) {
        String playerName = "";
        if (targetPlayerArray.length > 1) {
            playerName = TextFormats.joinUnitNames(Arrays.copyOf(targetPlayerArray, targetPlayerArray.length - 1));
        }
        return playerName;
    }

    @Override
    protected boolean isItemSelectable(int position) {
        // Only messages are selectable, and cellClass relies on the same test.
        return ((DiscussionItem) messages.get(position)).getKind() == 0;
    }

    @Override
    public Class cellClass(int position) {
        return isItemSelectable(position) ? MessageCell.class : MainCell.class;
    }

    @Override
    public String sectionName() {
        return "DiscussionDetailSection";
    }

    @Override
    public Object getItem(int position) {
        return messages.get(position);
    }

    @Override
    public int itemCount2() {
        return messages.size();
    }
}
