/*
 * Shows each report type in the selectable list with its image and title; selection handling stays
 * in the parent section.
 */
package alliance.report;

import android.content.Context;

import app.selection.SelectableListSection;

import com.dorrefen.bk.model.alliance.AllianceReportType;

import java.util.List;
import java.util.Set;

public class AllianceReportFilteringSection extends SelectableListSection {
    public AllianceReportFilteringSection(List<AllianceReportType> items, Set<AllianceReportType> selected, SelectionListener selectionListener) {
        super(items, selected, selectionListener);
    }

    @Override
    protected int getItemImage(Object item) {
        return getTypeId((AllianceReportType)item);
    }

    @Override
    protected String getItemDetail(Context context, Object item) {
        return getTypeName(context, (AllianceReportType)item);
    }

    protected int getTypeId(final AllianceReportType type) {
        // The type's image resource is looked up with a null context.
        return type.getResId(null);
    }

    protected String getTypeName(final Context context, final AllianceReportType type) {
        return type.getTitle(context);
    }

    @Override
    public String sectionName() {
        return "AllianceReportFilteringSection";
    }
}
