/*
 * A menu section that lists every report group with an icon, a title and a report count; only
 * groups that have reports can be tapped. Counts come from a map keyed by group key, and a tap
 * hands the chosen group to the notifier given at construction.
 */
package app.report;

import android.content.Context;

import app.callback2.Action;
import app.callback2.ResultCallback;
import app.sections.base.ActionMenuSection;
import app.support.StringIds;

import com.dorrefen.bk.ext.ResourceManager;
import com.dorrefen.bk.model.reports.ReportType;
import com.dorrefen.bk.ui.viewholder.cells.ICell;
import com.dorrefen.bk.ui.viewholder.cells.MainCell;

import java.util.Map;

public class ReportSummarySection
		extends ActionMenuSection {
	private final ResourceManager game = ResourceManager.getInstance();
	private final ReportType.Group[] groups;
	private final Map countsByGroup;
	private final String title;

	public ReportSummarySection(ResultCallback notifier,
	                            Map summary,
	                            String headerText,
	                            final Action action
	) {
		super(action);

		this.countsByGroup = summary;
		// All groups appear, in enum declaration order, whether or not they have a count.
		this.groups = ReportType.Group.values();
		this.title = headerText;
		setSelectionListener((position) -> selectGroup(notifier, position));
	}

	@Override
	public Class cellClass(int position) {
		return MainCell.class;
	}

	@Override
	protected String headerText() {
		return title;
	}

	@Override
	public Object getItem(int index) {
		return groups[index];
	}

	@Override
	public int itemCount2() {
		return groups.length;
	}

	@Override
	protected boolean isItemSelectable(final int itemIndex) {
		// A group with a count of 0 cannot be selected; when the map is null or empty, no group
		// can be.
		return itemIndex >= 0 &&
				countFor(groups[itemIndex]) > 0;
	}

	@Override
	public void bindCell(ICell rawCell,
	                     int itemIndex,
	                     Context context) {
		if (rawCell instanceof MainCell) {
			final MainCell mainCell = (MainCell) rawCell;
			final ReportType.Group group = groups[itemIndex];
			mainCell.setImageRes(group.getIconRes());
			mainCell.setTitleRes(context, group.getTitleRes());
			// Negative counts show as 0; above 1000 the text is capped, so 1500 gives "1000+"
			// followed by the label, while 1000 is still formatted.
			final int count = Math.max(0, countFor(group));
			mainCell.setSubtitle((count > 1000 ? "1000+" : game.getFormattedStringFromContext(context,
					StringIds.count_format,
					count)) + " " + game.getStringFromContext(context, StringIds.reports_label));
			// false only for the last row; with five groups, index 4 is the only one passed false.
			mainCell.setContentVisible(itemIndex < itemCount2()
							- 1
					, true);
		}
	}

	private int countFor(final ReportType.Group group) {
		// A non-empty map must hold a number under each group's key, since the value is cast and
		// unboxed directly.
		return countsByGroup != null && !countsByGroup.isEmpty()
				?
				(int) countsByGroup.get(group.getKey()) : 0;
	}

	@Override
	public String sectionName() {
		return "ReportSummaryByTypeToolbarSection";
	}

	private void selectGroup(final ResultCallback resultCallback,
	                        final int selectedIndex) {
		// Hands the group itself, not its index, to the callback.
		resultCallback.onResult(groups[selectedIndex]);
	}
}
