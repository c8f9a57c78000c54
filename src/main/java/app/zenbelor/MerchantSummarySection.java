/*
 * Adds a summary and two info rows around the inherited habitat-type rows. Row 0 is the summary
 * cell with the selected date and a button; the inherited rows shift down by one; when an end date
 * exists an active-until row comes next; the last row always shows the rescheduling cooldown. With
 * 5 inherited rows and an end date, itemCount2 is 8: row 0 summary, 1 to 5 inherited, 6
 * active-until, 7 cooldown. Without the end date it is 7, and row 6 is the cooldown. bindCell
 * picks the row kind by comparing the position with itemCount2.
 */
package app.zenbelor;

import android.content.Context;

import app.callback2.Action;
import app.callback2.FormattedText;

import com.dorrefen.bk.ext.ResourceManager;
import com.dorrefen.bk.model.GameSession2;
import com.dorrefen.bk.ui.viewholder.cells.ICell;
import com.dorrefen.bk.ui.viewholder.cells.MainCell;
import com.dorrefen.common.model.BkDeviceDate;

import java.util.List;
import java.util.Set;

import massaction2.BaseCellSection;

import app.support.DrawableIds;
import app.support.StringIds;

import app.errors.BooleanUtils;
import app.errors.DateFormatter;

class MerchantSummarySection extends BaseCellSection {

    /**
     * Fixed position of the summary cell.
     */
    private static final int SUMMARY = 0;

    /**
     * Shown as date and time in the summary cell's subtitle.
     */
    private final BkDeviceDate startDate;
    /**
     * Null removes the active-until row and shrinks itemCount2 by one.
     */
    private final BkDeviceDate endDate;
    /**
     * Runs when the summary cell's default button is pressed.
     */
    private final Action confirmCallback;
    /** False: the section shows its rows without a header row. */
    private boolean headerVisible = true;

    MerchantSummarySection(List availableHabitats,
                           Set selectedIds,
                           BkDeviceDate startDate,
                           BkDeviceDate endDate,
                           Set flaggedIds,
                           FormattedText clickCallback,
                           Action confirmClickCallback,
                           Action confirmCallback) {
        super(availableHabitats, selectedIds, flaggedIds, clickCallback);
        this.startDate = startDate;
        this.endDate = endDate;
        this.confirmCallback = confirmCallback;
        // the summary cell takes row 0, so the inherited rows start at 1
        firstRowPosition = 1;
        secondRowPosition = 2;
        thirdRowPosition = 3;
        fourthRowPosition = 4;
        // Forces hasHeader to false for this section.
        headerVisible = false;
        // Any click in the section opens the date dialog whatever the row, since invokeCallback
        // ignores the position.
        setSelectionListener(position -> invokeCallback(confirmClickCallback, position));
        // Runs after the shifted row positions and the listener are set.
        initRows();
    }

    @Override
    public void bindCell(ICell cell, int position, Context context) {
        if (position == SUMMARY) {
            MainCell mainCell = (MainCell) cell;
            mainCell.setImageRes(DrawableIds.summaryIcon);
            mainCell.setTitleRes(context, StringIds.summaryTitle);
            // Without a context the subtitle is empty instead of a formatted date.
            mainCell.setSubtitle(context != null ? DateFormatter.formatDateTime(context, startDate) : "");
            mainCell.setDefaultButton(confirmCallback);
        } else if (position == itemCount2() - 1) {
            MainCell mainCell = (MainCell) cell;
            // The cooldown hours are read from the game defaults each time the row is bound.
            int hours = GameSession2
                    .getInstance()
                    .getDefaultValues()
                    .massAutomaticConquestPointTradingReschedulingCooldownInHours;
            mainCell.setSubtitleMulti(ResourceManager.getInstance().getFormattedStringFromContext(context, StringIds.reschedulingCooldownInfo, hours));
            mainCell.setContentVisible(false, false);
        } else if (endDate != null && position == itemCount2() - 2) {
            MainCell mainCell = (MainCell) cell;
            String date = context != null ? DateFormatter.formatDate(context, endDate) : "";
            // The time comes first in the format arguments, then the date.
            mainCell.setSubtitleMulti(ResourceManager.getInstance().getFormattedStringFromContext(context, StringIds.activeUntilInfo, DateFormatter.formatTime(context, endDate), date));
            mainCell.setEnabled(false);
            mainCell.setContentVisible(false, false);
        } else {
            // Every other position is an inherited row, already shifted by one through the row
            // positions set in the constructor.
            super.bindCell(cell, position, context);
        }
    }

    @Override
    public boolean hasHeader() {
        // Always false while headerVisible stays false.
        return headerVisible && super.hasHeader();
    }

    private static void invokeCallback(Action clickCallback, int position) {
        clickCallback.call();
    }

    @Override
    protected Class getCellClass(int position) {
        // Every row, including the summary and info rows, uses MainCell.
        return MainCell.class;
    }

    @Override
    public int itemCount2() {
        // Adds the summary row and cooldown row, plus one for the active-until row: 5 inherited
        // rows with an end date gives 8.
        return super.itemCount2() + 2 + BooleanUtils.toInt(endDate != null);
    }

    protected int getBaseItemCount() {
        // Inherited row count, without the rows this section adds.
        return super.itemCount2();
    }

    @Override
    protected boolean isItemSelectable(int position) {
        // Only the summary cell is selectable.
        return position == SUMMARY;
    }

    @Override
    public String sectionName() {
        return "ZenbeLorSummarySection";
    }
}
