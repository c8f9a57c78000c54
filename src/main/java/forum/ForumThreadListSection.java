package forum;

import android.content.Context;

import androidx.annotation.Nullable;

import app.callback2.ResultCallback;
import app.errors.DateFormatter;
import app.sections.base.SelectableListSection;
import app.support.DrawableIds;

import com.dorrefen.bk.model.alliance.AllianceForumThread;
import com.dorrefen.bk.ui.viewholder.cells.ICell;
import com.dorrefen.bk.ui.viewholder.cells.MainCell;

import java.util.List;
import java.util.Set;

/**
 * Rows are whatever list it is given, already sorted by the fragment.
 */
class ForumThreadListSection extends SelectableListSection {

    ForumThreadListSection(List items, Set selectedIds,
                           ResultCallback<Object> onSelect, ResultCallback listener) {
        super(items, selectedIds, onSelect, listener);
    }

    @Override
    protected void bindItem(ICell cell, Object item, boolean selected, @Nullable Context context, boolean isOdd) {
        AllianceForumThread topic = (AllianceForumThread) item;
        bindThreadCell(cell, topic, selected, context, isOdd);
    }

    protected void bindThreadCell(ICell cell, AllianceForumThread topic, boolean selected,
                                  @Nullable Context context, boolean isOdd) {
        MainCell mainCell = (MainCell) cell;
        // isOdd drives content visibility, alternating the look of rows.
        mainCell.setContentVisible(isOdd, true);
        mainCell.setTitle(topic.getTopic());
        mainCell.setSubtitle(context != null ? DateFormatter.formatDate(context, topic.getLastMessageDate()) : "");
        // A closed thread shows the locked icon whatever its read state. Otherwise the icon
        // reflects the unread state.
        int resId = topic.isClosed() ? DrawableIds.LOCKED : topic.isUnread() ? DrawableIds.UNREAD : DrawableIds.READ;
        mainCell.setImageRes(resId);
        mainCell.setSelected(selected);
    }

    @Override
    public Class cellClass(int row) {
        return MainCell.class;
    }

    @Override
    public String sectionName() {
        return "ForumThreadListSection";
    }
}
