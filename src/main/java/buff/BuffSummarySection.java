/*
 * Summary block at the top of the buff mass action. Position 0 is a main cell showing the buff
 * icon, a title with the bonus percentage and the habitat count, and later positions are drawn by
 * the base section. A non-null callback makes only position 0 selectable and runs when that
 * position is selected.
 */
package buff;

import app.callback2.Action;
import app.callback2.FormattedText;

import android.content.Context;

import com.dorrefen.bk.ext.ResourceManager;
import com.dorrefen.bk.model.habitat.OwnedHabitat;
import com.dorrefen.bk.model.habitat.PublicHabitat;
import com.dorrefen.bk.model.server.Buff;
import com.dorrefen.bk.ui.viewholder.cells.ICell;
import com.dorrefen.bk.ui.viewholder.cells.MainCell;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;
import java.util.Set;

import massaction2.BaseCellSection;

import app.support.DrawableIds;

class BuffSummarySection extends BaseCellSection {
    private final Buff buff;
    private final Action callback;

    @Override
    public String sectionName() {
        return "BuffSummarySection";
    }

    BuffSummarySection(List<OwnedHabitat> habitats, Buff buff, Set<Integer> selectedIds,
                       Set<PublicHabitat.Type.PublicType> jobHabitats, FormattedText selectionCallback, Action callback) {
        super(habitats, selectedIds, jobHabitats, selectionCallback);
        this.buff = buff;
        this.callback = callback;

        // The base rows are placed at positions 1 to 4, after the main cell at 0 that itemCount2
        // adds.
        firstRowPosition = 1;
        secondRowPosition = 2;
        thirdRowPosition = 3;
        fourthRowPosition = 4;

        compactMode = false;

        // Hook the cell click event
        if (callback != null) {
            setSelectionListener(this::runCallback);
        }
        // Add the cells
        initRows();
    }

    @Override
    public void bindCell(ICell cell, int position, Context context) {
        if (position == 0) {
            // Configure the main cell
            MainCell c = (MainCell) cell;
            c.setImageRes(DrawableIds.buff_icon);
            // percentage is a multiplier turned into a bonus. For example, 1.25 gives (1.25 - 1) ×
            // 100 = 25, rounded half-even to a whole number, and a multiplier of 1 gives 0.
            int percentage = buff.percentage.subtract(BigDecimal.ONE).multiply(
                    BigDecimal.valueOf(100)).setScale(0, RoundingMode.HALF_EVEN).intValue();
            c.setTitle(ResourceManager.getInstance().getFormattedStringFromContext(context,
                    buff.getTitleKey(), percentage));
            // The subtitle counts all habitats given to the section, not only the selected ones.
            c.setSubtitle(resourceManager.formatNumberWithSeparator(habitats.size()));
            c.setContentVisible(isRowVisible(position), !compactMode);
        } else {
            super.bindCell(cell, position, context);
        }
    }

    private void runCallback(int position) {
        // The clicked position is ignored; callback is non-null here because the listener is only
        // set when callback exists.
        callback.call();
    }

    @Override
    protected Class<? extends ICell> getCellClass(int position) {
        return MainCell.class;
    }

    @Override
    public int itemCount2() {
        return super.itemCount2() + 1;
    }

    @Override
    protected boolean isItemSelectable(int position) {
        return position == 0 && callback != null;
    }
}
