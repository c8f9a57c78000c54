/*
 * Shows a report's copper amount as a single resource cell with the copper icon and the amount,
 * under the copper header. create returns null for zero or negative amounts, so every instance
 * holds a positive amount.
 */
package app.report.sections;

import android.content.Context;

import app.section.SimpleSection;
import app.support.DrawableIds;
import app.support.StringIds;

import com.dorrefen.bk.ui.viewholder.cells.ICell;
import com.dorrefen.bk.view.BkValuesView;

import game.text.StringUtils;
import ui.cells.ResourceCell;

public final class ReportCopperSection extends SimpleSection {
    private final int copperAmount;

    private ReportCopperSection(int copperAmount) {
        this.copperAmount = copperAmount;
    }

    @Override
    public void bindCell(ICell cell, int position, Context context) {
        ResourceCell resourceCell = (ResourceCell) cell;

        // Without a context no value view can be inflated, so only the divider setting is applied.
        if (context != null) {
            resourceCell.addValueView(new BkValuesView.ValueItem().
                    setIcon2(DrawableIds.copper_icon).setTextRes(copperAmount).inflateView(context));
        }
        resourceCell.setDividers(false, false);
    }

    @Override
    protected int headerResId() {
        return StringIds.copper_header;
    }

    public static ReportCopperSection create(int copperAmount) {
        // Example: create(0) and create(-5) both return null, while create(120) builds a section.
        if (copperAmount <= 0)
            return null;
        return new ReportCopperSection(copperAmount);
    }

    @Override
    public Object item() {
        // The item is derived from the icon id and the amount, so it changes when the amount does.
        return StringUtils.formatPath2(DrawableIds.copper_icon, copperAmount);
    }

    @Override
    public Class cellClassOf() {
        return ResourceCell.class;
    }

    @Override
    public String sectionName() {
        return "ReportCopperSection";
    }
}
