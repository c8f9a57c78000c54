package app.inbox;

import android.content.Context;

import app.callback2.ResultCallback;
import app.section.Section;

import com.dorrefen.bk.R;
import com.dorrefen.bk.model.BaseDiscussion;
import com.dorrefen.bk.model.Note;
import com.dorrefen.bk.model.reports.ReportType;
import com.dorrefen.bk.ui.viewholder.cells.ICell;
import com.dorrefen.bk.ui.viewholder.cells.MainCell;

import java.util.List;

/**
 * One section of the inbox: its header, the first entries and a last row with the count of all
 * entries on the server. A tap on a row hands its entry (null for the last row) to the section's
 * callback, if it has one.
 */
class InboxSection extends Section {
    /** At most this many entries are previewed. */
    private static final int PREVIEW_COUNT = 4;

    private final int titleResId;
    private final List entries;
    private final int count;

    /**
     * @param entries the entries (messages, threads, reports, notes, or plain texts) to preview
     * @param count   the count of all entries
     * @param onOpen  gets the tapped entry, or null for the last row; null when rows open nothing
     */
    InboxSection(int titleResId, List entries, int count, ResultCallback onOpen) {
        this.titleResId = titleResId;
        this.entries = entries;
        this.count = count;
        if (onOpen != null) {
            setSelectionListener(position -> onOpen.onResult(position < previewSize() ? entries.get(position) : null));
        }
    }

    private int previewSize() {
        return Math.min(entries.size(), PREVIEW_COUNT);
    }

    @Override
    protected int headerResId() {
        return titleResId;
    }

    @Override
    public int itemCount2() {
        return previewSize() + 1;
    }

    @Override
    public Object getItem(int position) {
        return position < previewSize() ? entries.get(position) : count;
    }

    @Override
    public void bindCell(ICell cell, int position, Context context) {
        if (cell instanceof MainCell) {
            final MainCell mainCell = (MainCell) cell;
            if (position < previewSize()) {
                mainCell.setTitle(textOf(entries.get(position), context));
            } else if (count == 0) {
                mainCell.setSubtitleRes(context, R.string.no_messages);
            } else {
                mainCell.setSubtitle(context.getString(R.string.inbox_show_all, count));
            }
        }
    }

    private static CharSequence textOf(Object entry, Context context) {
        if (entry instanceof BaseDiscussion) {
            return ((BaseDiscussion) entry).getText();
        }
        if (entry instanceof ReportType.Group) {
            return context.getString(((ReportType.Group) entry).getTitleRes());
        }
        if (entry instanceof Note) {
            return ((Note) entry).getTitle();
        }
        return String.valueOf(entry);
    }

    @Override
    public Class cellClass(int position) {
        return MainCell.class;
    }

    @Override
    public String sectionName() {
        return "InboxSection";
    }
}
