package callbacks;

import com.dorrefen.bk.ui.viewholder.cells.MessageCell;

/**
 * Tells whether an action of a message cell is enabled.
 */
public interface ActionStateProvider {
    Boolean apply(MessageCell.MessageAction action);
}
