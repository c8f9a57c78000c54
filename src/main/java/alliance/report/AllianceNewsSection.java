/*
 * A preview section of alliance reports capped at five rows, with an optional header. With no
 * reports it shows one placeholder row; when the total is above five, the fifth row becomes a
 * show-more entry that calls onShowAll instead of opening a report. The total is passed apart from
 * the list, so rows past the list's end return NO_HEADER as their item and bind nothing.
 */
package alliance.report;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import app.callback2.Action;
import app.callback2.ResultCallback;
import app.errors.DateFormatter;
import app.section.Section;
import app.sections.base.ActionMenuSection;
import app.support.StringIds;
import app.ui.base.MenuConfig;

import com.dorrefen.bk.ext.ResourceManager;
import com.dorrefen.bk.model.alliance.AllianceReport;
import com.dorrefen.bk.ui.viewholder.cells.ICell;
import com.dorrefen.bk.ui.viewholder.cells.MainCell;
import com.dorrefen.bk.util.collections.ArrayUtils;

import game.text.TextFormats;

import java.util.List;

public class AllianceNewsSection extends ActionMenuSection {
    private final boolean showHeader;
    private final int headerImage;
    private final List<AllianceReport> members;
    /**
     * Total number of reports, which may exceed the list's size; it decides the row count and
     * whether the show-more row appears.
     */
    private final int totalCount;

    public AllianceNewsSection(final List<AllianceReport> members, final int headerImage, final int memberCount,
                               final boolean showHeader, final ResultCallback<AllianceReport> onMemberAction,
                               final Action onShowAll, final Action memberTabSelected) {
        super(memberTabSelected);
        this.members = members;
        this.headerImage = headerImage;
        this.totalCount = memberCount;
        this.showHeader = showHeader;
        // memberCount and totalCount hold the same value; the click handler receives its own copy.
        this.setSelectionListener(i -> AllianceNewsSection.this.onMemberClicked(memberCount, onShowAll,
                onMemberAction, members, i));
    }

    @Override
    protected boolean isItemSelectable(final int i) {
        // With no reports no row can be selected, the placeholder included.
        return !ArrayUtils.isEmpty(members);
    }

    private void onMemberClicked(int memberCount, Action onShowAll,
                                 ResultCallback<AllianceReport> onMemberAction,
                                 List<AllianceReport> members,
                                 int itemPosition) {
        if (ArrayUtils.isEmpty(this.members)) {
            return;
        }

        // Position 4 is the fifth row; with more than five reports it is the show-more row.
        if (itemPosition == 4 && memberCount > 5) {
            onShowAll.call();
        } else if (itemPosition < members.size()) {
            AllianceReport report = members.get(itemPosition);
            onMemberAction.accept(report);
        }
    }

    @Override
    public int itemCount2() {
        // Total 12 gives 5 rows, total 3 gives 3 rows, and total 0 gives 1 row for the
        // placeholder.
        return Math.min(totalCount, 5) == 0 ? 1 : Math.min(totalCount, 5);
    }

    @NonNull
    @Override
    public Class cellClass(final int position) {
        return MainCell.class;
    }

    @Override
    public Object getItem(final int position) {
        if (members.isEmpty()) {
            return StringIds.no_alliance_news;
        } else if (position == 4 && totalCount > 5) {
            return StringIds.show_more_news;
        } else if (position < this.members.size()) {
            return this.members.get(position);
        } else {
            return NO_HEADER;
        }
    }

    @Override
    public void bindCell(@NonNull ICell cell, final int position, Context context) {
        if (cell instanceof MainCell) {
            MainCell mainCell = (MainCell) cell;
            // Reset first so the placeholder and show-more rows keep the content hidden; only
            // report rows turn it on below.
            mainCell.setContentVisible(false, false);
            if (this.members.isEmpty()) {
                mainCell.setSubtitleRes(context, StringIds.no_alliance_news, null);
            } else if (position == 4 && totalCount > 5) {
                final ResourceManager resourceManager = ResourceManager.getInstance();
                // The count is of reports not shown: with 12 in total, rows 0 to 3 show reports
                // and the entry names 8.
                mainCell.setSubtitle(resourceManager.getFormattedStringFromContext(context,
                        StringIds.show_more_news, totalCount - 4));
                mainCell.setSelectedPadding(true);
            } else if (position < members.size()) {
                final AllianceReport event = members.get(position);
                final String summary = event.getSummary(context);
                if (!TextUtils.isEmpty(summary)) {
                    mainCell.setTitle(summary);
                }
                String date = context != null
                        ? TextFormats.formatStringPairAlt2(DateFormatter.format(context,
                        event.getDate()), event.getDescription(context))
                        : "";
                mainCell.setSubtitle(date);
                // Measured against the total, not the list size.
                mainCell.setContentVisible((position < totalCount - 1), true);
                mainCell.setImageRes(event.getIcon());
            }
        }
    }

    @Override
    public String sectionName() {
        return "AllianceNewsFeedSection";
    }

    @Override
    public boolean canMove(final Section section, final int row, final int offset) {
        return false;
    }

    @Override
    protected int headerResId() {
        return headerImage;
    }

    @Override
    protected MenuConfig headerCell() {
        // Returns null instead of the parent's header cell when showHeader is false.
        return showHeader ? super.headerCell() : null;
    }
}
