/*
 * A flat section that shows every given alliance report as a MainCell and hands the tapped report
 * to the caller's callback. The fragment builds it through create, which gives no section for an
 * empty list.
 */
package alliance.report;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.callback2.ResultCallback;
import app.errors.DateFormatter;
import app.section.Section;

import com.dorrefen.bk.model.alliance.AllianceReport;
import com.dorrefen.bk.ui.viewholder.cells.ICell;
import com.dorrefen.bk.ui.viewholder.cells.MainCell;
import com.dorrefen.bk.util.collections.ArrayUtils;

import game.text.TextFormats;

import java.util.List;

final class AllianceNewsListSection extends Section {
    @NonNull
    private final List<AllianceReport> items;

    private int offset;

    /**
     * The list is kept as given, not copied, so the positions the selection listener receives
     * index straight into it.
     */
    private AllianceNewsListSection(@NonNull final List<AllianceReport> events,
                                    @NonNull ResultCallback<AllianceReport> onResult) {
        this.items = events;
        setSelectionListener(i -> onItemClicked(onResult, i));
    }

    @Nullable
    public static AllianceNewsListSection create(@Nullable final List<AllianceReport> items,
                                                 @NonNull final ResultCallback<AllianceReport> onResultAction) {
        // Returns null rather than a section with no rows.
        return ArrayUtils.isEmpty(items) ? null : new AllianceNewsListSection(items, onResultAction);
    }

    private void onItemClicked(@NonNull final ResultCallback<AllianceReport> onResultAction,
                               final int itemPosition) {
        AllianceReport report = items.get(itemPosition);
        onResultAction.accept(report);
    }

    @Override
    public int itemCount2() {
        return items.size();
    }

    @NonNull
    @Override
    public Class cellClass(final int position) {
        return MainCell.class;
    }

    @Override
    public Object getItem(final int position) {
        return items.get(position);
    }

    @Override
    public void bindCell(@NonNull ICell cell, final int position, Context context) {
        final MainCell mainCell = (MainCell) cell;
        // The first flag is true for every row but the last: with three reports, rows 0 and 1 get
        // true and row 2 gets false.
        mainCell.setContentVisible((position < itemCount2() - 1), true);
        final AllianceReport event = items.get(position);
        final String summary = event.getSummary(context);
        // An empty summary leaves the title unset.
        if (!TextUtils.isEmpty(summary)) {
            mainCell.setTitle(summary);
        }

        // The subtitle pairs the formatted date with the report's description; with no context it
        // is empty.
        String date = context != null ?
                TextFormats.formatStringPairAlt2(DateFormatter.format(context, event.getDate()), event.getDescription(context))
                : "";
        mainCell.setSubtitle(date);
        mainCell.setImageRes(event.getIcon());
    }

    @Override
    public String sectionName() {
        return "AllianceNewsFeedListSection";
    }

    @Override
    protected int headerResId() {
        return offset;
    }
}
