package app.report;

import android.content.Context;

import app.errors.DateFormatter;
import functions.Func;
import app.callback2.ResultCallback;
import app.sections.base.SelectableListSection;

import com.dorrefen.bk.ext.ResourceManager;
import com.dorrefen.bk.model.reports.Report;
import com.dorrefen.bk.ui.viewholder.cells.ICell;
import com.dorrefen.bk.ui.viewholder.cells.MainCell;

import java.util.List;
import java.util.Set;

/**
 * One day of reports; the header is the formatted date of the first report in the list.
 */
public class ReportSection
		extends SelectableListSection {

	private final String title;
	private final ResourceManager game = ResourceManager.getInstance();
	private final Func filter;

	/**
	 * The fourth argument is the click handler and the fifth the report notifier, although super
	 * takes them as reportNotifier, clickNotifier.
	 */
	ReportSection(List data,
	              Set selection,
	              Func filter,
	              ResultCallback reportNotifier,
	              ResultCallback clickNotifier) {
		super(
				data,
				selection,
				reportNotifier,
				clickNotifier);
		// An empty list gives an empty header instead of failing on get(0).
		title = data.isEmpty() ? "" : game.formatDate(((Report) data.get(0)).getDate());
		this.filter = filter;
	}

	@Override
	protected String headerText() {
		return title;
	}

	@Override
	public Class cellClass(int position) {
		return MainCell.class;
	}

	@Override
	protected void bindItem(ICell iCell,
	                        Object item,
	                        boolean isSelected,
	                        Context context,
	                        boolean divider) {

		bindReport(iCell, (Report) item, isSelected, context, divider);
	}

	protected void bindReport(ICell rawCell,
	                          Report report,
	                          boolean isSelected,
	                          Context context,
	                          boolean divider) {
		// The filter returns the read state; read reports get the DISABLED title style, unread
		// ones the default style.
		boolean filtered = (Boolean) this.filter.apply(report);
		final MainCell mainCell = (MainCell) rawCell;
		mainCell.setContentVisible(divider, true);
		mainCell.setImageRes(report.getResourceCategory());
		mainCell.setTitle(report.getDestinationName(context), filtered ? ICell.TextType.DISABLED : null, true);
		// The subtitle is the time of day, then " - ", then the category label.
		mainCell.setSubtitle(DateFormatter.formatTime(context, report.getDate()) + " - " + game.getStringFromContext(context, report.getReportCategory()), report.getTextType());
		mainCell.setSelected(isSelected);
	}

	@Override
	public String sectionName() {
		return "ReportListSection";
	}
}
