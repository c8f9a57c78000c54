/*
 * Section with a summary row at position 0 followed by the rows of the base cell section. The
 * summary row shows the mission icon, a title, a number subtitle and a default button. A click at
 * any position runs the click action, though only position 0 is selectable. The hint depends on
 * the locked flag and the mission count.
 */
package missions.ui;

import android.content.Context;

import app.support.DrawableIds;
import app.support.StringIds;

import com.dorrefen.bk.ui.viewholder.cells.ICell;
import com.dorrefen.bk.ui.viewholder.cells.MainCell;

import java.util.List;
import java.util.Set;

import app.callback2.Action;
import app.callback2.FormattedText;

import massaction2.BaseCellSection;

class MissionsSummarySection extends BaseCellSection {

    private final int habitatId;
    private final int missionCount;
    private final boolean locked;
    private final Action buttonAction;

    MissionsSummarySection(int habitatId, int missionCount, boolean locked, List list, Set set, Set set2,
                           FormattedText formattedText, Action clickAction, Action buttonAction) {
        super(list, set, set2, formattedText);
        // Row positions start at 1 because position 0 holds the summary row. They are set before
        // initRows runs.
        firstRowPosition = 1;
        secondRowPosition = 2;
        thirdRowPosition = 3;
        fourthRowPosition = 4;
        this.habitatId = habitatId;
        this.missionCount = missionCount;
        this.locked = locked;
        this.buttonAction = buttonAction;
        setSelectionListener(position -> invokeAction(clickAction, position));
        initRows();
    }

    /**
     * Binds the summary MainCell at position 0; all other positions are bound by the base section.
     */
    @Override
    public void bindCell(ICell cell, int position, Context context) {
        if (position == 0) {
            MainCell mc = (MainCell) cell;
            mc.setImageRes(DrawableIds.missionIcon);
            mc.setTitleRes(context, StringIds.missionsSummaryTitle);
            // The subtitle is the count of chosen missions that the selected habitats can start.
            mc.setSubtitle(resourceManager.formatNumberWithSeparator(habitatId));
            // Row 0's content visibility follows isRowVisible. The second argument is true unless
            // the section is read-only.
            mc.setContentVisible(isRowVisible(position), !readOnly);
            mc.setDefaultButton(buttonAction);
        } else {
            super.bindCell(cell, position, context);
        }
    }

    // Item click handler: runs the action whatever position was clicked.
    private static void invokeAction(Action action, int ignored) {
        action.call();
    }

    @Override
    protected boolean isItemSelectable(int position) {
        return position == 0;
    }

    /**
     * Locked wins over the count. Otherwise a count of 0 gives the empty hint and any other count
     * gives the default hint.
     */
    protected int getHintRes() {
        return locked ? StringIds.missionsHintLocked
                : missionCount == 0 ? StringIds.missionsHintEmpty : StringIds.missionsHintDefault;
    }

    @Override
    protected Class getCellClass(int type) {
        return MainCell.class;
    }

    /**
     * One more than the base count, to make room for the summary row at position 0.
     */
    @Override
    public int itemCount2() {
        return super.itemCount2() + 1;
    }

    @Override
    public String sectionName() {
        return "MissionsSummarySection";
    }
}
