/*
 * Builds the header section of the disband screen from the selected unit and amount, ahead of the
 * base section's rows. A tap on the header ignores the tapped index and runs the supplied refresh
 * action. In the fragment, that action opens the unit picker.
 */
package app.disband;

import android.content.Context;

import androidx.annotation.NonNull;

import app.callback2.Action;
import app.callback2.FormattedText;

import com.dorrefen.bk.model.habitat.OwnedHabitat;
import com.dorrefen.bk.model.habitat.PublicHabitat;
import com.dorrefen.bk.model.server.Unit;
import com.dorrefen.bk.ui.viewholder.cells.ICell;
import com.dorrefen.bk.ui.viewholder.cells.MainCell;

import java.util.List;
import java.util.Set;

import massaction2.BaseCellSection;

/**
 * Row 0 summarizes the chosen unit and the total amount to disband (or, for the mass recruitment, to recruit), and
 * the base section's rows follow it.
 */
public class DisbandUnitSummarySection extends BaseCellSection {
    private final Unit selectedUnit;
    private final int selectedAmount;

    public DisbandUnitSummarySection(Unit selectedUnit,
                              int selectedAmount,
                              List<OwnedHabitat> existingHabitats,
                              Set<Integer> totalForDestroy,
                              Set<PublicHabitat.Type.PublicType> flaggedIds,
                              Action refreshAction,
                              FormattedText selectionHandler) {
        super(existingHabitats, totalForDestroy, flaggedIds, selectionHandler);
        this.selectedUnit = selectedUnit;
        this.selectedAmount = selectedAmount;
        // The base rows are numbered from 1 because row 0 holds the summary, and these positions
        // are assigned before initRows is called.
        firstRowPosition = 1;
        secondRowPosition = 2;

        thirdRowPosition = 3;
        fourthRowPosition = 4;
        setSelectionListener((index) -> runAction(refreshAction, index));
        initRows();
    }

    @Override
    public void bindCell(ICell cell, int position, Context context) {
        if (position == 0) {
            MainCell unitSummaryCell = (MainCell) cell;
            unitSummaryCell.setImageRes(selectedUnit.getIconRes());
            unitSummaryCell.setTitle(selectedUnit.getName(context));
            unitSummaryCell.setSubtitle(resourceManager.formatNumberWithSeparator(selectedAmount));

            // The right image comes from getImageRes for the header row, and its second flag is
            // off when the section is read-only.
            int currentResourceId = getImageRes(position);
            unitSummaryCell.setRightImage(currentResourceId, !readOnly);
        } else {
            super.bindCell(cell, position, context);
        }
    }

    /**
     * The index is dropped, so every header tap triggers the same callback.
     */
    private static void runAction(@NonNull Action callback, int index) {
        callback.call();
    }

    @Override
    protected Class getCellClass(int position) {
        // Every row, including the summary at 0, uses MainCell, so the cast in bindCell holds for
        // position 0.
        return MainCell.class;
    }

    // One extra row for the unit summary
    @Override
    public int itemCount2() {
        return super.itemCount2() + 1;
    }

    @Override
    protected boolean isItemSelectable(int position) {
        // Only the summary row reacts to taps, and base rows at 1 and above are not selectable
        // here.
        return position == 0;
    }

    @Override
    public String sectionName() {
        return "DisbandUnitSummarySection";
    }
}
