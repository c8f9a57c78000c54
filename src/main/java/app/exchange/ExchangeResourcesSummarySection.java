/*
 * Summary section at the top of the exchange screen. Rows 0 and 1 show the chosen resource and
 * unit with their amounts and subtitles from the formatter, and the base section's rows follow
 * from position 2. Only rows 0 and 1 are selectable, and selecting either one runs the given
 * action.
 */
package app.exchange;

import android.content.Context;

import app.callback2.Action;
import app.callback2.FormattedText;

import com.dorrefen.bk.model.server.GameResource;
import com.dorrefen.bk.model.server.Unit;
import com.dorrefen.bk.ui.viewholder.cells.ICell;
import com.dorrefen.bk.ui.viewholder.cells.MainCell;

import java.util.List;
import java.util.Set;

import massaction2.BaseCellSection;

class ExchangeResourcesSummarySection extends BaseCellSection {
    private final GameResource resource;
    private final Unit unit;
    private final int resourceAmount;
    private final int unitAmount;

    ExchangeResourcesSummarySection(List habitatList,
                                    final Set editedHabitats,
                                    Set hiddenHabitats,
                                    final GameResource resource,
                                    final Unit unit,
                                    int resourceAmount,
                                    int unitAmount,
                                    Action action,
                                    FormattedText formattedText) {
        super(habitatList, editedHabitats, hiddenHabitats, formattedText);
        // The listener ignores the position; isItemSelectable limits which rows reach it.
        setSelectionListener((position) -> action.call());
        this.resource = resource;
        this.unit = unit;
        this.resourceAmount = resourceAmount;
        this.unitAmount = unitAmount;
        // Positions 0 and 1 belong to this section's own rows, so the base rows take 2 to 5; they
        // are assigned before initRows is called.
        this.firstRowPosition = 2;
        this.secondRowPosition = 3;
        this.thirdRowPosition = 4;
        this.fourthRowPosition = 5;
        initRows();
    }

    @Override
    public void bindCell(ICell cell, int position, Context context) {
        switch (position) {
            case 0: {
                final MainCell mainCell = (MainCell) cell;
                mainCell.setImageRes(resource.getIconId());
                mainCell.setTitle(resource.getName(context));
                mainCell.setSubtitle(formatter.formatAmount(resourceAmount, currentTime));
                break;
            }
            case 1: {
                final MainCell mainCell = (MainCell) cell;
                mainCell.setImageRes(unit.getIconRes());
                mainCell.setTitle(unit.getName(context));
                mainCell.setSubtitle(formatter.formatAmount(unitAmount, currentTime));
                // Only the unit row follows the base row visibility and compact mode.
                mainCell.setContentVisible(isRowVisible(position), !compactMode);
                break;
            }
            default:
                super.bindCell(cell, position, context);
        }
    }

    @Override
    public int itemCount2() {
        // the resource row and the unit row
        return super.itemCount2() + 2;
    }

    @Override
    public String sectionName() {
        return "ExchangeResourcesSummarySection";
    }

    @Override
    protected boolean isItemSelectable(int position) {
        // Keeps the base rows from triggering the summary action.
        return position == 0 || position == 1;
    }

    @Override
    protected Class getCellClass(int viewType) {
        return MainCell.class;
    }
}
