/*
 * List section that puts two summary rows above the base class's habitat rows. Row 0 shows the
 * resource and its total amount, with a button that runs the selector action. Row 1 shows the unit
 * and its total count, is selectable unless the section is locked, and runs the section action
 * when selected. Every later index goes to the base class.
 */
package resourcerequest;

import android.content.Context;

import app.callback2.Action;
import app.callback2.FormattedText;

import com.dorrefen.bk.model.habitat.OwnedHabitat;
import com.dorrefen.bk.model.habitat.PublicHabitat;
import com.dorrefen.bk.model.server.GameResource;
import com.dorrefen.bk.model.server.Unit;
import com.dorrefen.bk.ui.viewholder.cells.ICell;
import com.dorrefen.bk.ui.viewholder.cells.MainCell;

import java.util.List;
import java.util.Set;

import massaction2.BaseCellSection;

class ResourceSummarySection extends BaseCellSection {

    private final GameResource summaryResource;
    private final Unit summaryUnit;
    private final int resourceAmount;
    private final int unitAmount;
    private final Action clickAction;

    ResourceSummarySection(List<OwnedHabitat> sortedHabitats,
                           Set<Integer> selectedHabitatIds,
                           Set<PublicHabitat.Type.PublicType> flaggedHabitatIds,
                           GameResource summaryResource,
                           Unit summaryUnit,
                           int resourceAmount,
                           int unitAmount,
                           FormattedText heading,
                           Action clickSection,
                           Action clickSelector) {
        super(sortedHabitats, selectedHabitatIds, flaggedHabitatIds, heading);
        // The listener ignores the row index and always runs clickSection.
        setSelectionListener(index -> invokeAction(clickSection, index));
        this.summaryResource = summaryResource;
        this.summaryUnit = summaryUnit;
        this.resourceAmount = resourceAmount;
        this.unitAmount = unitAmount;
        this.clickAction = clickSelector;
        // the base rows come after the two summary rows
        firstRowPosition = 2;
        secondRowPosition = 3;
        thirdRowPosition = 4;
        fourthRowPosition = 5;
        // Rows are built only after the shifted positions are set, so they land below the summary
        // rows.
        initRows();
    }

    /**
     * The index is accepted only to fit the listener's signature.
     */
    private static void invokeAction(Action action, int index) { action.call(); }

    @Override
    protected boolean isItemSelectable(int kind) {
        return kind == 1;
    }

    @Override
    protected Class getCellClass(int kind) {
        return MainCell.class;
    }

    @Override
    public int itemCount2() {
        // The two extra items are the resource and unit summary rows.
        return super.itemCount2() + 2;
    }

    @Override
    public String sectionName() {
        return "RequestResourcesSummarySection";
    }

    @Override
    public void bindCell(ICell cell, int index, Context ctx) {
        switch (index) {
            case 0:
                MainCell resource = (MainCell) cell;
                resource.setImageRes(summaryResource.getIconId());
                resource.setTitle(summaryResource.getDisplayName(ctx));
                resource.setSubtitle(resourceManager.formatNumberWithSeparator(resourceAmount));

                resource.setDefaultButton(clickAction);
                break;
            case 1:
                MainCell unit = (MainCell) cell;
                unit.setImageRes(summaryUnit.getIconRes());
                unit.setTitle(summaryUnit.getDisplayName(ctx));
                unit.setSubtitle(resourceManager.formatNumberWithSeparator(unitAmount));

                // The unit row's selection state comes from the base class, and locking disables
                // it.
                unit.setSelectable(!locked, isSelected(index));
                break;
            default:
                // Indices from 2 onward are habitat rows drawn by the base class.
                super.bindCell(cell, index, ctx);
        }
    }
}
