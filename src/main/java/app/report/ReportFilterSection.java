/*
 * Shows each report filter setting as a selectable list row: every item is cast to ReportSetting,
 * its icon resource becomes the row image, and its text resource, resolved through ResourceManager
 * against the given context, becomes the detail text.
 */
package app.report;

import android.content.Context;

import com.dorrefen.bk.ext.ResourceManager;
import com.dorrefen.bk.model.ReportSetting;

import java.util.List;
import java.util.Set;

import app.selection.SelectableListSection;

/**
 * Section with list of reports filter
 */
public class ReportFilterSection extends SelectableListSection {

    public ReportFilterSection(List items, Set selectedItems, SelectionListener selectionListener) {
        super(items, selectedItems, selectionListener);
    }

    @Override
    protected int getItemImage(Object item) {
        // Items must be ReportSetting values, since any other type fails this cast.
        return getSettingIdValue((ReportSetting) item);
    }

    @Override
    protected String getItemDetail(Context context, Object setting) {
        return getSettingLabel(context, (ReportSetting) setting);
    }

    protected int getSettingIdValue(ReportSetting setting) {
        return setting.getIconResId();
    }


    protected String getSettingLabel(Context context, ReportSetting setting) {
        return ResourceManager.getInstance().getStringFromContext(context, setting.getTextResId());
    }

    @Override
    public String sectionName() {
        return "ReportFilteringSection";
    }
}
