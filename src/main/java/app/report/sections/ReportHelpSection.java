package app.report.sections;

import android.content.Context;

import app.callback2.Action;
import app.section.SimpleSection;
import app.support.DrawableIds;
import app.support.StringIds;

import com.dorrefen.bk.model.reports.Report;
import com.dorrefen.bk.ui.viewholder.cells.ICell;
import com.dorrefen.bk.ui.viewholder.cells.MainCell;

/**
 * The help row under a report: a tap runs the caller's action, which shows the help page on
 * reading reports.
 */
public class ReportHelpSection extends SimpleSection {

    private ReportHelpSection(Action onHelp) {
        setSelectionListener(position -> onHelp.call());
    }

    /** The row is the same for every report kind. */
    public static ReportHelpSection create(Report report, Action onHelp) {
        return new ReportHelpSection(onHelp);
    }

    @Override
    public Object item() {
        return StringIds.help;
    }

    @Override
    public Class cellClassOf() {
        return MainCell.class;
    }

    @Override
    public void bindCell(ICell cell, int position, Context context) {
        MainCell row = (MainCell) cell;
        row.setImageRes(DrawableIds.helpIcon);
        row.setTitleRes(context, StringIds.help);
        row.setContentVisible(false, false);
    }

    @Override
    public String sectionName() {
        return "ReportHelpSection";
    }
}
