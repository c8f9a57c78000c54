/*
 * Lists a report's surviving and lost units as one section: a title toolbar row, then a header and
 * unit row for survivors, then a header and unit row for losses, each pair only when its array has
 * entries. The create factories return null when both arrays are null or empty. Otherwise the
 * constructor fixes an ordered list of CellType values, and itemCount2, cellClass, bindCell,
 * getItem and isItemSelectable all read that list by position. Each CellType supplies its cell
 * class and fills the cell. Unit rows turn unit id and count pairs into icon views through the
 * session's unit list.
 */
package com.dorrefen.bk.ui.game.inbox.messages.report.sections;

import android.content.Context;
import android.util.SparseIntArray;

import app.callback2.Action;
import app.callback2.ResultCallback;

import app.model.collections.AbstractModelList;
import app.section.Section;
import app.support.StringIds;

import com.dorrefen.bk.ext.exceptions.DumbDeveloperException;
import com.dorrefen.bk.model.GameSession2;
import com.dorrefen.bk.model.server.BkServerReportHabitat;
import com.dorrefen.bk.model.server.Unit;
import com.dorrefen.bk.ui.viewholder.cells.BaseCell;
import com.dorrefen.bk.ui.viewholder.cells.ICell;
import com.dorrefen.bk.ui.viewholder.cells.MainCell;
import com.dorrefen.bk.view.BkValuesView;

import ui.cells.ResourceCell;
import ui.cells.ToolbarCell;

import java.util.LinkedList;
import java.util.List;

public final class ReportSurvivorsAndLossesUnitsSection extends Section {

    /**
     * Holds CellType values in display order. It is filled once in the constructor, and its index
     * is the adapter position used by every override below.
     */
    private final List cells = new LinkedList();

    private final SparseIntArray survivors;

    private final SparseIntArray losses;

    private final ResultCallback<BkServerReportHabitat> habitatAction;

    private final Action clickAction;

    private final String title;

    /**
     * The report is not kept in a field. It reaches the click handling only through the lambda
     * captured below, and it is null for sections built by createWithAction.
     */
    private ReportSurvivorsAndLossesUnitsSection(String title, BkServerReportHabitat report, SparseIntArray survivors, SparseIntArray losses, boolean hasSurvivors, boolean hasLosses, Action clickAction, ResultCallback<BkServerReportHabitat> habitatAction) {

        super();
        this.survivors = survivors;
        this.losses = losses;
        this.title = title;
        this.clickAction = clickAction;
        this.habitatAction = habitatAction;

        // Must run before anything asks for a position, since itemCount2 and the other position
        // lookups read the list this fills.
        addCellTypes(hasSurvivors, hasLosses);
        setSelectionListener(position -> {
            onCellClicked(clickAction, habitatAction, report, position);
        });
    }

    /**
     * Adds one value view per unit id / count pair; unknown unit ids are skipped.
     */
    private void addUnitValues(Context context, ICell cell, SparseIntArray unitValues) {

        // The cast holds because only the SURVIVORS and LOSSES rows call this, and both declare
        // ResourceCell as their view class.
        ResourceCell resourceCell = (ResourceCell) cell;
        // The unit list is read on every bind, so icons reflect whatever unit definitions the
        // current game state holds at that moment.
        AbstractModelList<Unit> units = GameSession2.getInstance().getGameState().units;
        // keyAt gives a unit id and valueAt its count. For example, {3→12, 9→4} with only unit 3
        // known adds a single view showing 12, and unit 9 is skipped.
        for(int index = 0; index < unitValues.size(); index++){

            Unit unit = units.findById(unitValues.keyAt(index));
            if(unit == null) continue;

            resourceCell.addValuesView(
                new BkValuesView.ValueItem()
                    .setIcon2(unit.getIconRes())
                    .setTextRes(unitValues.valueAt(index))
                    .inflateView(context));
        }
    }

    public static ReportSurvivorsAndLossesUnitsSection create(String title, BkServerReportHabitat report, SparseIntArray survivors, SparseIntArray losses, Action clickAction, ResultCallback<BkServerReportHabitat> habitatAction) {

        // A null array and an empty array both count as absent.
        boolean hasSurvivors = survivors != null && survivors.size() > 0;
        boolean hasLosses = losses != null && losses.size() > 0;
        // Callers must handle null. For example, survivors {5→2} with empty losses gives the rows
        // TOOLBAR_HEADER, SURVIVORS_HEADER and SURVIVORS.
        return !hasSurvivors && !hasLosses ? null : new ReportSurvivorsAndLossesUnitsSection(title, report, survivors, losses, hasSurvivors, hasLosses, clickAction, habitatAction);
    }

    /**
     * The first constructor argument marks whether a row is clickable, and the second whether its
     * divider may show. Only the two unit rows are clickable, and only SURVIVORS shows a divider.
     */
    private enum CellType {

        TOOLBAR_HEADER(false, false) {
            @Override
            protected Class getViewClass() {
                return ToolbarCell.class;
            }

            @Override
            protected void bindView(ICell cell, Context context, ReportSurvivorsAndLossesUnitsSection section) {
                ((ToolbarCell) cell).setTitle(titleOf(section));
            }
        },
        SURVIVORS_HEADER(false, false) {
            @Override
            protected Class getViewClass() {
                return MainCell.class;
            }

            @Override
            protected void bindView(ICell cell, Context context, ReportSurvivorsAndLossesUnitsSection section) {
                ((MainCell) cell).setTitleRes(context, StringIds.survivors);
            }
        },
        SURVIVORS(true, true) {
            @Override
            protected Class getViewClass() {
                return ResourceCell.class;
            }

            @Override
            protected void bindView(ICell cell, Context context, ReportSurvivorsAndLossesUnitsSection section) {

                if (survivorsOf(section) != null) {
                    addUnitValuesFor(section, context, cell, survivorsOf(section));
                }
            }
        },
        LOSSES_HEADER(false, false) {
            @Override
            protected Class getViewClass() {
                return MainCell.class;
            }

            @Override
            protected void bindView(ICell cell, Context context, ReportSurvivorsAndLossesUnitsSection section) {
                ((MainCell) cell).setTitleRes(context, StringIds.losses);
            }
        },
        LOSSES(true, false) {
            @Override
            protected Class getViewClass() {
                return ResourceCell.class;
            }

            @Override
            protected void bindView(ICell cell, Context context, ReportSurvivorsAndLossesUnitsSection section) {

                if (lossesOf(section) != null) {
                    addUnitValuesFor(section, context, cell, lossesOf(section));
                }
            }
        };

        /**
         * Defines if a cell is clickable
         */
        private final boolean mIsClickable;

        /**
         * Defines if the divider of a cell is shown.
         */
        private final boolean mIsDividerShown;

        CellType(boolean isClickable, boolean isDividerShown) {
            mIsClickable = isClickable;
            mIsDividerShown = isDividerShown;
        }

        static boolean isClickable(CellType cellType) {
            return cellType.mIsClickable;
        }

        static boolean isDividerShown(CellType cellType) {
            return cellType.mIsDividerShown;
        }

        protected abstract Class getViewClass();

        protected abstract void bindView(ICell cell, Context context, ReportSurvivorsAndLossesUnitsSection section);

    }

    /**
     * No click action is passed, so the toolbar row is the only selectable row, and only when
     * habitatAction is non-null.
     */
    public static ReportSurvivorsAndLossesUnitsSection createForHabitat(BkServerReportHabitat report, String title, SparseIntArray survivors, SparseIntArray losses, ResultCallback<BkServerReportHabitat> habitatAction) {

        return create(title, report, survivors, losses, null, habitatAction);
    }

    /**
     * No report and no habitat callback are passed, so the SURVIVORS and LOSSES rows become
     * selectable when someAction is non-null.
     */
    public static ReportSurvivorsAndLossesUnitsSection createWithAction(String title, SparseIntArray survivors, SparseIntArray losses, Action someAction) {

        return create(title, null, survivors, losses, someAction, null);
    }

    @Override
    public String sectionName() {
        return "ReportSurvivorsAndLossesUnitsSection";
    }

    @Override
    public int itemCount2() {
        return cells.size();
    }

    @Override
    public Class cellClass(int position) {
        return ((CellType) cells.get(position)).getViewClass();
    }

    @Override
    public void bindCell(ICell cell, int position, Context context) {

        // Content shows only if the row is not last and its type allows a divider. With all five
        // rows, SURVIVORS at position 2 of 5 gets true. With survivors alone, SURVIVORS sits at
        // position 2, which is size minus one, and gets false.
        if (cell instanceof BaseCell) {
            (( BaseCell )cell).setContentVisible(position < (cells.size() - 1) && CellType.isDividerShown((CellType) cells.get(position)), false);
        }

        ((CellType) cells.get(position)).bindView(cell, context, ReportSurvivorsAndLossesUnitsSection.this);
    }

    @Override
    public Object getItem(int position) {

        // Returns the value each row displays: the title, a string id, or the unit array itself.
        switch ((CellType) cells.get(position)) {
            case TOOLBAR_HEADER:
                return title;
            case SURVIVORS_HEADER:
                return StringIds.survivors;
            case SURVIVORS:
                return survivors;
            case LOSSES_HEADER:
                return StringIds.losses;
            case LOSSES:
                return losses;
            default:
                // All five constants have a case, so this is reached only if a CellType is added
                // without one here.
                throw new DumbDeveloperException("You have to add comparable item for cell position " + position);
        }
    }

    static String titleOf(ReportSurvivorsAndLossesUnitsSection section) {
        return section.title;
    }

    static SparseIntArray lossesOf(ReportSurvivorsAndLossesUnitsSection section) {
        return section.losses;
    }

    static SparseIntArray survivorsOf(ReportSurvivorsAndLossesUnitsSection section) {
        return section.survivors;
    }

    static void addUnitValuesFor(ReportSurvivorsAndLossesUnitsSection section, Context context, ICell cell, SparseIntArray unitValues) {
        section.addUnitValues(context, cell, unitValues);
    }

    @Override
    protected boolean isItemSelectable(int position) {
        // Example: with a click action set, SURVIVORS and LOSSES are selectable. With only a
        // habitat callback set, the toolbar row alone is selectable.
        return (clickAction != null && CellType.isClickable((CellType) cells.get(position))) || (cells.get(position) == CellType.TOOLBAR_HEADER && habitatAction != null);
    }

    /**
     * The order here is the on-screen order. Each header is added together with its unit row, so a
     * header never appears alone.
     */
    private void addCellTypes(boolean hasSurvivors, boolean hasLosses) {

        cells.add(CellType.TOOLBAR_HEADER);
        if (hasSurvivors) {
            cells.add(CellType.SURVIVORS_HEADER);
            cells.add(CellType.SURVIVORS);
        }
        if (hasLosses) {
            cells.add(CellType.LOSSES_HEADER);
            cells.add(CellType.LOSSES);
        }
    }

    private void onCellClicked(Action clickAction, ResultCallback<BkServerReportHabitat> habitatAction, BkServerReportHabitat report, int position) {

        // The click action is tested first. The habitat callback receives the report captured when
        // the section was built.
        if (clickAction != null && isItemSelectable(position)) {
            clickAction.call();
        } else if (habitatAction != null && cells.get(position) == CellType.TOOLBAR_HEADER) {
            habitatAction.onResult(report);
        }
    }
}
