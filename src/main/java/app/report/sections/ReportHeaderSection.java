/*
 * Shows the report's own header as one cell: the category image, the multi-line title, and the
 * date formatted for the given context. Unlike the other sections in this package, it has a public
 * constructor and no null check. Its item is the report object itself.
 */
package app.report.sections;

import android.content.Context;

import app.errors.DateFormatter;
import app.section.SimpleSection;

import com.dorrefen.bk.model.reports.Report;
import com.dorrefen.bk.ui.viewholder.cells.ICell;
import com.dorrefen.bk.ui.viewholder.cells.MainCell;

public class ReportHeaderSection extends SimpleSection {
    private final Report report;

    public ReportHeaderSection(Report report) {
        this.report = report;
    }

    @Override
    public void bindCell(ICell cell, int position, Context context) {
        MainCell mainCell = (MainCell) cell;
        mainCell.setImageRes(report.getResourceCategory());
        mainCell.setTitleMulti(report.getTitle(context), null);
        mainCell.setSubtitle(DateFormatter.formatDate(context, report.getDate()));
        mainCell.setContentVisible(false, false);
    }

    @Override
    public Object item() {
        return report;
    }

    @Override
    public Class cellClassOf() {
        return MainCell.class;
    }

    @Override
    public String sectionName() {
        return "ReportHeaderSection";
    }
}
