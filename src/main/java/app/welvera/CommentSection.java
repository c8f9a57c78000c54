package app.welvera;

import android.content.Context;

import app.callback2.Action;
import app.errors.DateFormatter;
import app.section.Section;
import app.support.StringIds;

import com.dorrefen.bk.ext.ResourceManager;
import com.dorrefen.bk.model.GameSession2;
import com.dorrefen.bk.ui.viewholder.cells.ICell;
import com.dorrefen.bk.ui.viewholder.cells.MainCell;
import com.dorrefen.common.model.BkDeviceDate;

/**
 * The comment of the battle plan as one row under a "Comment" header: the text, and its author and
 * change date when known. A tap runs the open action (the comment screen).
 */
class CommentSection extends Section {

    private final WelveRaTarget.CommentInfo info;
    /** The text when the section was made: the list's diff compares it with the next section's, as info changes in place. */
    private final String text;

    CommentSection(WelveRaTarget.CommentInfo info, Action onOpen) {
        this.info = info;
        this.text = info.getCommentText();
        setSelectionListener(position -> onOpen.call());
    }

    @Override
    protected int headerResId() {
        return StringIds.comment;
    }

    @Override
    public int itemCount2() {
        return 1;
    }

    @Override
    public Object getItem(int position) {
        return text;
    }

    @Override
    public void bindCell(ICell cell, int position, Context context) {
        MainCell row = (MainCell) cell;
        String text = info.getCommentText();
        row.setTitle(text != null ? text : "");
        String nick = info.getCommentPlayerNick();
        // The change time is a server time; 0 means the comment was never written.
        if (nick != null && info.getCommentChangeTime() > 0 && context != null) {
            BkDeviceDate changed = BkDeviceDate.fromMillisAdjusted(info.getCommentChangeTime(), GameSession2.getInstance());
            row.setSubtitleMulti(ResourceManager.getInstance().getFormattedStringFromContext(context,
                    StringIds.commentAuthorAndDate, nick, DateFormatter.format(context, changed)));
        }
    }

    @Override
    public Class cellClass(int position) {
        return MainCell.class;
    }

    @Override
    public String sectionName() {
        return "CommentSection";
    }
}
