/*
 * Builds a list section that shows one row per troop selection, followed by at most one trailing
 * row. The trailing row is a support-bridge button when a support action is given, or otherwise a
 * next-battle date row when a date is given. The constructor fixes the row layout once by filling
 * cellTypes, and every later call (item count, cell class, binding) looks rows up by position in
 * that list. Each TroopOverviewCellType constant pairs a cell class with a binder that reads the
 * section's fields. Value rows list resource or unit counts, and tapping a row or a unit value
 * routes back through the section to the callbacks passed in.
 */
package com.dorrefen.bk.ui.game.castle.units.transit;

import android.content.Context;
import android.util.SparseIntArray;

import app.callback2.Action;
import app.callback2.ResultCallback;

import app.habitat.info.TroopSelection;

import app.errors.BooleanUtils;
import app.errors.DateFormatter;

import app.model.collections.GameResourceList;
import app.model.collections.UnitList;

import app.section.Section;

import app.support.StringIds;

import com.dorrefen.bk.ext.ResourceManager;
import com.dorrefen.bk.model.GameSession2;
import com.dorrefen.bk.model.server.GameResource;
import com.dorrefen.bk.model.server.Unit;
import com.dorrefen.bk.ui.game.castle.units.TroopType;
import com.dorrefen.bk.ui.viewholder.cells.ButtonsCell;
import com.dorrefen.bk.ui.viewholder.cells.ICell;
import com.dorrefen.bk.ui.viewholder.cells.MainCell;
import com.dorrefen.bk.view.BkValuesView;
import com.dorrefen.common.model.BkDeviceDate;

import ui.cells.ResourceCell;

import java.util.LinkedList;
import java.util.List;

public class TroopOverviewSection extends Section {
    /**
     * Row i, for i below this list's size, shows element i cast to TroopSelection.
     */
    private final List troops;
    /**
     * Holds one TroopOverviewCellType per row, in display order; its size is the section's item
     * count.
     */
    private final List cellTypes = new LinkedList<>();
    private final UnitList unitSource;
    private final GameResourceList resourceSource;
    private final BkDeviceDate nextBattleDate;
    /**
     * Receives a TroopType when a troop row is chosen, and also when a unit value is tapped while
     * onUnitSelected is null.
     */
    private final ResultCallback onTypeSelected;
    /**
     * Receives the tapped Unit; when null, notifyUnitClicked falls back to onTypeSelected.
     */
    private final ResultCallback onUnitSelected;
    private final Action supportAction;
    private final boolean hasSupport;
    private final boolean hasNextBattle;

    public TroopOverviewSection(List troops, UnitList unitSource, GameResourceList resourceSource, BkDeviceDate nextBattleDate,
            ResultCallback onTypeSelected, ResultCallback onUnitSelected,
            Action supportAction) {
        this.troops = troops;
        this.unitSource = unitSource;
        this.resourceSource = resourceSource;
        this.nextBattleDate = nextBattleDate;
        this.onUnitSelected = onUnitSelected;
        this.supportAction = supportAction;
        this.onTypeSelected = onTypeSelected;
        // Both flags must be set before buildCellTypes runs, because it reads them to choose the
        // trailing row.
        hasSupport = supportAction != null;
        hasNextBattle = nextBattleDate != null;
        buildCellTypes();
        // Row taps go to notifyTroopChosen with onTypeSelected, which ignores the trailing row and
        // troop rows without counts.
        setSelectionListener(position -> this.notifyTroopChosen(onTypeSelected, position));
    }

    /**
     * Adds one value view per resource entry with a positive amount; zero or negative amounts, ids
     * that resourceSource doesn't find, and a null context add nothing.
     */
    private void addResourceValues(ResourceCell resourceValuesCell, SparseIntArray resources, Context context) {
        for (int i = 0; i < resources.size(); i++) {
            int value = resources.valueAt(i);
            if (value > 0) {
                int type = resources.keyAt(i);
                GameResource resource = (GameResource) resourceSource.findById(type);
                if (resource != null && context != null) {
                    BkValuesView valuesView = new BkValuesView.ValueItem().setTitle(resource.getName()).setTextRes(value).inflateView(context);
                    resourceValuesCell.addValue(valuesView);
                }
            }
        }
    }

    /**
     * Adds one tappable value view per unit with a positive count: titled with the unit name,
     * showing the count formatted according to the session's thousand-separator setting, with the
     * description as tooltip. Tapping it calls notifyUnitClicked with that unit and the row's
     * troop type. Zero counts, unknown unit ids and a null context are skipped.
     */
    private void addUnitValues(ResourceCell troopValuesCell, SparseIntArray units, TroopType type, Context context) {
        for (int i = 0; i < units.size(); i++) {
            int value = units.valueAt(i);
            if (value > 0) {
                int unitId = units.keyAt(i);
                Unit unit = (Unit) unitSource.findById(unitId);
                if (unit != null && context != null) {
                    String countAsString = ResourceManager.getInstance().formatNumberWithOptions(value,
                            GameSession2.getInstance().getDefaultValues().featureThousandSeparatorDetailViews);
                    BkValuesView valuesView = new BkValuesView.ValueItem().setTitle(unit.getName()).setText2(countAsString)
                            .setTooltip(unit.getDescription())
                            .setAction(() -> this.notifyUnitClicked(unit, type))
                            .inflateView(context);
                    troopValuesCell.addValue(valuesView);
                }
            }
        }
    }

    /**
     * A null selection, or one with neither counts map, gets TROOP_OVERVIEW_CELL; otherwise the
     * row gets TROOP_VALUES_CELL. Example: three selections where only the second has counts, plus
     * a support action, give OVERVIEW, VALUES, OVERVIEW, SUPPORT_BRIDGE, so four rows. The support
     * row takes priority over the next-battle row, so at most one trailing row is added.
     */
    private void buildCellTypes() {
        for (Object o : troops) {
            TroopSelection selection = (TroopSelection) o;
            SparseIntArray alternateCounts = selection != null ? selection.getAlternateCounts() : null;
            SparseIntArray counts = selection != null ? selection.getCounts() : null;
            TroopOverviewCellType cellType = counts == null && alternateCounts == null
                    ? TroopOverviewCellType.TROOP_OVERVIEW_CELL : TroopOverviewCellType.TROOP_VALUES_CELL;
            cellTypes.add(cellType);
        }
        if (hasSupport) {
            cellTypes.add(TroopOverviewCellType.SUPPORT_BRIDGE_CELL);
        } else if (hasNextBattle) {
            cellTypes.add(TroopOverviewCellType.NEXT_BATTLE_CELL);
        }
    }

    /**
     * Prefers the unit callback; only when it is absent does the tap report the whole troop type
     * instead.
     */
    private void notifyUnitClicked(Unit unit, TroopType type) {
        ResultCallback callback = onUnitSelected;
        if (callback != null) {
            callback.onResult(unit);
        } else {
            onTypeSelected.onResult(type);
        }
    }

    /**
     * Positions at or past the troop count belong to the trailing row and are ignored; troop rows
     * with neither counts map are not reported, matching isItemSelectable.
     */
    private void notifyTroopChosen(ResultCallback callback, int position) {
        if (position < troops.size()) {
            TroopSelection troopSelection = (TroopSelection) troops.get(position);
            if ((troopSelection.getAlternateCounts() != null) || (troopSelection.getCounts() != null)) {
                callback.onResult(troopSelection.getTroopType());
            }
        }
    }

    /**
     * Returns the support_bridge string id for the row right after the troops when support is
     * present. It returns the next-battle date at troops.size() plus one if support is present,
     * and NO_HEADER for every other row. Example: with two troops and no support, the date comes
     * back at position 2.
     */
    @Override
    public Object getItem(int position) {
        if (hasSupport && position == troops.size()) {
            return StringIds.support_bridge;
        } else if (hasNextBattle && position == troops.size() + BooleanUtils.toInt(hasSupport)) {
            return nextBattleDate;
        }
        return NO_HEADER;
    }

    /**
     * Only troop rows whose selection has a counts map are selectable, so value rows can be chosen
     * while overview rows and the trailing row cannot.
     */
    @Override
    protected boolean isItemSelectable(int position) {
        return position < troops.size() && (((TroopSelection) troops.get(position)).getAlternateCounts() != null ||
                ((TroopSelection) troops.get(position)).getCounts() != null);
    }

    @Override
    protected int headerResId() {
        return StringIds.troop_overview;
    }

    /**
     * Delegates to the row's cell type, which reads section state through the section argument.
     */
    @Override
    public void bindCell(ICell cell, int position, Context context) {
        ((TroopOverviewCellType) cellTypes.get(position)).bind(cell, position, context, this);
    }

    @Override
    public int itemCount2() {
        return cellTypes.size();
    }

    @Override
    public Class cellClass(int position) {
        return ((TroopOverviewCellType) cellTypes.get(position)).getCellClass();
    }

    @Override
    public String sectionName() {
        return "TroopOverviewSection";
    }

    /**
     * Each constant names the cell class its row needs and binds that cell; bind casts the cell to
     * that class, so getCellClass and bind must agree.
     */
    public enum TroopOverviewCellType {
        TROOP_OVERVIEW_CELL {
            @Override
            void bind(ICell cell, int position, Context context, TroopOverviewSection section) {
                TroopSelection troopSelection = null;
                // Positions outside the troop list leave troopSelection null, and then the cell is
                // left unbound.
                if (0 <= position && position < section.troops.size()) {
                    troopSelection = (TroopSelection) section.troops.get(position);
                }
                if (troopSelection != null) {
                    MainCell mainCell = (MainCell) cell;
                    TroopType troopType = troopSelection.getTroopType();
                    mainCell.setImageRes(troopType.getTitleRes());
                    mainCell.setTitleRes(context, troopType.getDescriptionRes());
                    mainCell.setContentVisible(false, false);
                }
            }

            @Override
            Class getCellClass() {
                return MainCell.class;
            }
        },

        TROOP_VALUES_CELL {
            @Override
            void bind(ICell cell, int position, Context context, TroopOverviewSection section) {
                TroopSelection troopSelection = null;
                if (0 <= position && position < section.troops.size()) {
                    troopSelection = (TroopSelection) section.troops.get(position);
                }
                // Resource amounts take precedence: when the alternate counts map is present, the
                // unit counts are not shown.
                SparseIntArray resources = troopSelection != null ? troopSelection.getAlternateCounts() : null;
                SparseIntArray units = troopSelection != null ? troopSelection.getCounts() : null;
                ResourceCell troopValuesCell = (ResourceCell) cell;
                troopValuesCell.setSeparatorVisible(true);
                if (resources != null) {
                    section.addResourceValues(troopValuesCell, resources, context);
                    troopValuesCell.setContentVisible(false, false);
                } else if (units != null) {
                    section.addUnitValues(troopValuesCell, units, troopSelection.getTroopType(), context);
                    // The first flag is true only when another row follows. Example: with two
                    // troops and no trailing row, itemCount2() is 2, so row 0 passes true and row
                    // 1 passes false.
                    troopValuesCell.setContentVisible(position < section.itemCount2() - 1, true);
                }
                // The last troop row is set again after the branches above, with its first flag
                // true only when the row below is the next-battle row rather than the support
                // button. Example: two troops, no support and a date, so row 1 ends with (true,
                // false).
                if (position == section.troops.size() - 1) {
                    troopValuesCell.setContentVisible(!section.hasSupport && section.hasNextBattle, false);
                }
            }

            @Override
            Class getCellClass() {
                return ResourceCell.class;
            }
        },

        SUPPORT_BRIDGE_CELL {
            @Override
            void bind(ICell cell, int position, Context context, TroopOverviewSection section) {
                ButtonsCell buttonsCell = ((ButtonsCell) cell);
                // The button runs the supportAction given to the constructor, which is non-null
                // whenever this row exists.
                buttonsCell.setButtons(new ButtonsCell.ButtonItem(context, StringIds.support_bridge).setAction(section.supportAction));
                // The first flag follows hasNextBattle.
                buttonsCell.setContentVisible(section.hasNextBattle, false);
            }

            @Override
            Class getCellClass() {
                return ButtonsCell.class;
            }
        },

        NEXT_BATTLE_CELL {
            @Override
            void bind(ICell cell, int position, Context context, TroopOverviewSection section) {
                // Without a context or a date the cell is left unbound.
                if (context != null && section.nextBattleDate != null) {
                    MainCell nextBattleCell = (MainCell) cell;
                    // Fills the next_battle string with the date as formatted by DateFormatter for
                    // this context.
                    final String nextBattle = ResourceManager.getInstance()
                            .getFormattedStringFromContext(context,
                                    StringIds.next_battle,
                                    DateFormatter.format(context, section.nextBattleDate));
                    nextBattleCell.setSubtitleMulti(nextBattle);
                    nextBattleCell.setContentVisible(false, false);
                }
            }

            @Override
            Class getCellClass() {
                return MainCell.class;
            }
        };

        abstract void bind(ICell cell, int position, Context context, TroopOverviewSection section);

        abstract Class getCellClass();
    }

}
