/*
 * Adds a summary card above the rows of a base cell section, showing the chosen research's icon
 * and name, or a placeholder when none is chosen, with the amount formatted with separators. Row 0
 * is the only selectable row, and selecting it runs the action given to the constructor.
 */
package research;

import android.content.Context;

import com.dorrefen.bk.model.habitat.OwnedHabitat;
import com.dorrefen.bk.model.server.Knowledge;
import com.dorrefen.bk.ui.viewholder.cells.ICell;
import com.dorrefen.bk.ui.viewholder.cells.MainCell;

import java.util.List;
import java.util.Set;

import massaction2.BaseCellSection;

import app.support.DrawableIds;
import app.support.StringIds;

import app.callback2.Action;
import app.callback2.FormattedText;

class ResearchSummaryMassActionSection extends BaseCellSection {
    private final Knowledge knowledge;
    private final int amount;

    ResearchSummaryMassActionSection(
            List<OwnedHabitat> selectedHabitats,
            Set<Integer> flags,
            Knowledge knowledge,
            int amount,
            Set<Integer> resourceRows,
            FormattedText summaryText,
            Action onMassFinishClick) {
        super(selectedHabitats, flags, resourceRows, summaryText);
        this.knowledge = knowledge;
        this.amount = amount;
        // Base rows move down by one to leave row 0 for the card; itemCount2 adds the matching
        // extra row.
        firstRowPosition = 1;
        secondRowPosition = 2;
        thirdRowPosition = 3;
        fourthRowPosition = 4;

        // The index is ignored: the action runs for every selection the listener receives, which
        // isItemSelectable limits to row 0.
        setSelectionListener(index -> runAction(onMassFinishClick, index));
        initRows();
    }

    @Override
    public void bindCell(ICell cell, int position, Context context) {
        if (position == 0) {
            MainCell card = ((MainCell) cell);
            if (knowledge != null) {
                card.setImageRes(knowledge.getIconId());
                card.setTitle(knowledge.getLocalizedName(context));
            } else {
                card.setImageRes(DrawableIds.researchPlaceholder);
                card.setTitleRes(context, StringIds.researchNothingSelected);
            }
            card.setSubtitle(resourceManager.formatNumberWithSeparator(amount));
            // The second argument is the inverse of readOnly; visibility follows the base rule for
            // row 0.
            card.setContentVisible(isRowVisible(position), !readOnly);
        } else {
            super.bindCell(cell, position, context);
        }
    }

    @Override
    protected Class getCellClass(int rowIndex) {
        // Every row, including the base ones, uses MainCell.
        return MainCell.class;
    }

    @Override
    public int itemCount2() {
        return super.itemCount2() + 1;
    }

    @Override
    protected boolean isItemSelectable(int rowIndex) {
        if (rowIndex == 0) {
            return true;
        }
        return false;
    }

    @Override
    public String sectionName() {
        return "ResearchSummaryMassActionSection";
    }

    private static void runAction(Action action, int index) {
        action.call();
    }
}
