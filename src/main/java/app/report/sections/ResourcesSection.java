/*
 * Shows a set of resource amounts in one resource cell, with each known resource as an icon and
 * its formatted amount. An extra icon-only value can come first. Formatting uses the session's
 * thousand-separator flag, read once at construction. Resources are resolved against the session's
 * resource list on each bind. The header id comes from the caller, and item returns
 * Section.NO_HEADER for every instance.
 */
package app.report.sections;

import android.content.Context;
import android.util.SparseIntArray;

import app.model.collections.AbstractModelList;
import app.section.Section;
import app.section.SimpleSection;

import com.dorrefen.bk.ext.ResourceManager;
import com.dorrefen.bk.model.server.GameResource;
import com.dorrefen.bk.model.GameSession2;
import com.dorrefen.bk.ui.viewholder.cells.ICell;
import com.dorrefen.bk.view.BkValuesView;

import ui.cells.ResourceCell;

public final class ResourcesSection extends SimpleSection {
    private final ResourceManager formatter;
    private final SparseIntArray resourceAmounts;
    private final int layoutId;
    /**
     * A primitive copy taken at construction, so later changes to the default values do not affect
     * this section.
     */
    private final boolean thousandSeparator;
    /**
     * Used as an icon id in bindCell; zero means no extra value view is added.
     */
    private final int extraAmount;

    private ResourcesSection(SparseIntArray resourceAmounts, int layoutId, int extraAmount) {
        this.formatter = ResourceManager.getInstance();
        this.thousandSeparator = GameSession2.getInstance().getDefaultValues().featureThousandSeparatorDetailViews;

        this.resourceAmounts = resourceAmounts;
        this.layoutId = layoutId;
        this.extraAmount = extraAmount;
    }

    @Override
    protected int headerResId() {
        return layoutId;
    }

    @Override
    public void bindCell(ICell cell, int position, Context context) {
        ResourceCell resourceCell = (ResourceCell) cell;
        // Added before the loop, so this icon-only view appears ahead of all resource amounts.
        if (extraAmount != 0 && context != null) {
            resourceCell.addValueView(new BkValuesView.ValueItem().setIcon2(extraAmount).inflateView(context));
        }

        AbstractModelList<GameResource> resources = GameSession2.getInstance().getGameState().resources;

        for (int i = 0; i < resourceAmounts.size(); i++) {
            GameResource resource = resources.findById(resourceAmounts.keyAt(i));
            if (resource != null && context != null) {
                // The same amount can render differently depending on thousandSeparator.
                String amount = formatter.formatNumberWithOptions(resourceAmounts.valueAt(i), thousandSeparator);
                resourceCell.addValueView(new BkValuesView.ValueItem().setIcon2(resource.getIconId())
                        .setText2(amount).inflateView(context));
            }
        }
        resourceCell.setDividers(false, false);
    }

    public static ResourcesSection create(SparseIntArray resourceAmounts, int layoutId, int extraAmount) {
        // Null or empty amounts yield null even when extraAmount is set, so the extra icon never
        // appears on its own.
        if (resourceAmounts == null || resourceAmounts.size() <= 0)
            return null;

        return new ResourcesSection(resourceAmounts, layoutId, extraAmount);
    }

    @Override
    public Class cellClassOf() {
        return ResourceCell.class;
    }

    @Override
    public Object item() {
        return Section.NO_HEADER;
    }

    @Override
    public String sectionName() {
        return "ResourcesSection";
    }
}
