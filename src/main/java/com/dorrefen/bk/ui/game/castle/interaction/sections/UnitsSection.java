/*
 * Shows one unit category as one seek-bar row per unit. After those rows comes a capacity row when
 * editable, or a disband button row when not editable and a disband listener exists. The
 * disbandCounts map, keyed by unit id, is the shared state. Seek-bar changes write into it through
 * storeCount and report the whole map to seekListener, and the disband button hands the same map
 * to disbandListener. setCapacity and setSelectedCount act only when editable and signal the last
 * row. updateUnits swaps the data without rebuilding rows.
 */
package com.dorrefen.bk.ui.game.castle.interaction.sections;

import android.content.Context;
import android.util.SparseIntArray;

import app.section.Section;

import com.dorrefen.bk.ext.ResourceManager;
import com.dorrefen.bk.ext.exceptions.DumbDeveloperException;
import com.dorrefen.bk.model.CategorizedUnits;
import com.dorrefen.bk.model.server.Unit;
import com.dorrefen.bk.ui.viewholder.cells.BaseCell;
import com.dorrefen.bk.ui.viewholder.cells.ButtonsCell;
import com.dorrefen.bk.ui.viewholder.cells.ICell;
import com.dorrefen.bk.ui.viewholder.cells.MainCell;
import com.dorrefen.bk.ui.viewholder.cells.ResourceCell;

import java.util.LinkedList;
import java.util.List;

import app.callback2.ResultCallback;

import game.text.StringUtils;
import game.text.TextFormats;

import app.support.DrawableIds;
import app.support.StringIds;

import tutorial.TutorialTag;

/** Section for displaying the list of units of a habitat */
public final class UnitsSection extends Section {
    /**
     * The first N entries are seek bars, where N is the number of units in the category at
     * construction; after them comes at most one capacity or disband row.
     */
    private final List cells = new LinkedList<>();

    private final ResultCallback seekListener;
    private final ResultCallback disbandListener;
    private final boolean editable;
    private CategorizedUnits.Category categorizedUnits;
    private int selectedCount;
    private int capacity;
    /**
     * Unit id mapped to the chosen count. storeCount removes zero counts, so size() is the number
     * of units with a nonzero choice. It is never null after the constructor or updateUnits.
     */
    private SparseIntArray disbandCounts;

    private UnitsSection(SparseIntArray disbandCounts, CategorizedUnits.Category categorizedUnits, boolean editable, ResultCallback seekListener, ResultCallback disbandListener) {
        // A null argument becomes an empty map. A given map is stored by reference, so storeCount
        // writes go into the caller's map.
        this.disbandCounts = disbandCounts == null ? new SparseIntArray() : disbandCounts;
        this.categorizedUnits = categorizedUnits;
        this.seekListener = seekListener;
        this.disbandListener = disbandListener;
        this.editable = editable;
        rebuildCells();
    }

    public static UnitsSection create(SparseIntArray disbandCounts, CategorizedUnits.Category categorizedUnits, boolean editable, ResultCallback seekListener, ResultCallback disbandListener) {
        return new UnitsSection(disbandCounts, categorizedUnits, editable, seekListener, disbandListener);
    }

    private void storeCount(int unitType, Integer value) {
        // The Integer is unboxed for the comparison, so it must not be null. A zero deletes the
        // key instead of storing 0, keeping only nonzero counts in the map.
        if (value == 0) {
            disbandCounts.delete(unitType);
        } else {
            disbandCounts.put(unitType, value);
        }

    }

    public CategorizedUnits.Category getCategorizedUnits() {
        return categorizedUnits;
    }

    @Override
    protected int headerResId() {
        // The header resource id is derived from the category name through Unit.
        return Unit.getCombatTypeResId(categorizedUnits.getName());
    }

    @Override
    public int itemCount2() {
        return cells.size();
    }

    @Override
    public void bindCell(ICell cell, int position, Context context) {
        CellType cellType = (CellType) cells.get(position);
        // Every BaseCell starts with both content flags false before its row kind binds it.
        if (cell instanceof BaseCell) {
            ((BaseCell) cell).setContentVisible(false, false);
        }
        cellType.bind(cell, position, context, this);
    }

    @Override
    public Object getItem(int position) {
        // The capacity row's item combines capacity and selectedCount through
        // StringUtils.formatPath2. Seek-bar rows all return NO_HEADER.
        switch ((CellType) cells.get(position)) {
            case UNIT_SEEK_BAR:
                return NO_HEADER;
            case CAPACITY:
                return StringUtils.formatPath2(capacity, selectedCount);
            case DISBAND_UNITS:
                return disbandCounts;
            default:
                throw new DumbDeveloperException("You have to add comparable item for cell position " + position);
        }
    }

    @Override
    public int findPosition(String name) {
        // A unit's index equals its row position because seek-bar rows come first, in the same
        // order as the units list. Names that match no unit fall back to the base lookup.
        List<CategorizedUnits.Category.UnitEntry> units = categorizedUnits.getUnits();
        for (int i = 0; i < units.size(); i++) {
            if (name.equals(TutorialTag.ofUnit(units.get(i).getUnit(), true).tagName())) {
                return i;
            }
        }
        return super.findPosition(name);
    }

    @Override
    public Class cellClass(int p1) {
        return ((CellType) cells.get(p1)).getCellClass();
    }

    @Override
    public String sectionName() {
        return "interaction.sections.UnitsSection";
    }

    private void rebuildCells() {
        cells.clear();

        // Adds one seek-bar row per unit, in list order.
        for (int i = 0; i < categorizedUnits.getUnits().size(); i++) {
            cells.add(CellType.UNIT_SEEK_BAR);
        }
        // An editable section always gets the capacity row and never a disband row, even when a
        // disband listener is set.
        if (editable) {
            cells.add(CellType.CAPACITY);
        } else {
            if (disbandListener != null) {
                cells.add(CellType.DISBAND_UNITS);
            }
        }

    }

    public void setSelectedCount(int count) {
        if (editable) {
            this.selectedCount = count;
            // The last row is the capacity row whenever editable, which is the only case that
            // reaches here.
            notifyItemClicked(itemCount2() - 1);
        }
    }

    /**
     * The cell list is not rebuilt here, so a category with a different number of units keeps the
     * old row count. This is why the seek bar bind checks its position. A null disbandCounts is
     * swapped for an empty map, as in the constructor.
     */
    public void updateUnits(CategorizedUnits.Category categorizedUnits, SparseIntArray disbandCounts) {
        this.categorizedUnits = categorizedUnits;
        this.disbandCounts = disbandCounts == null ? new SparseIntArray() : disbandCounts;
    }

    public void setCapacity(int capacity) {
        if (editable) {
            this.capacity = capacity;
            notifyItemClicked(itemCount2() - 1);
        }
    }

    @Override
    protected String headerText() {
        return categorizedUnits.getName();
    }

    @Override
    public int sectionId() {
        // Mixes the category's hash into the base id, so sections for different categories get
        // different ids.
        return categorizedUnits.hashCode() + super.sectionId();
    }

    private enum CellType {

        UNIT_SEEK_BAR {
            @Override
            protected void bind(ICell cell, int position, Context context, UnitsSection section) {
                // When this happens, the cell keeps only the visibility reset applied in bindCell.
                if (section.categorizedUnits.getUnits().size() <= position) return;
                final ResourceCell seekBarCell = (ResourceCell) cell;
                CategorizedUnits.Category.UnitEntry entry = section.categorizedUnits.getUnits().get(position);
                int maxCount = entry.getAmount();
                Unit unit = entry.getUnit();
                // Units with an amount of zero or less leave the cell unconfigured.
                if (maxCount > 0) {
                    final int unitId = unit.getId();
                    boolean removed = entry.getFlagged();

                    seekBarCell.reset();
                    seekBarCell.initializeListeners2();
                    // Tagged after the reset, which clears the cell's tag.
                    seekBarCell.setTag(TutorialTag.ofUnit(unit, true));
                    // The bar runs from 0 to the unit's amount in steps of 1; an amount of 5 gives
                    // the values 0 to 5.
                    seekBarCell.setMaxAmount(maxCount); seekBarCell.setRangeWithStep(0, entry.getAmount(), 1);
                    // A flagged unit has its stored count cleared and its bar disabled, so it
                    // shows 0.
                    if (removed) {
                        section.storeCount(unitId, 0);
                    }

                    // SparseIntArray.get returns 0 for a missing key, so a unit with no stored
                    // count starts at 0.
                    seekBarCell.setValue(section.disbandCounts.get(unitId));
                    seekBarCell.setEnabled(!removed);
                    int imageId = unit.getIconRes();

                    // An icon resource of 0 means the unit has none, so the placeholder is drawn.
                    seekBarCell.setThumbDrawable(imageId == 0 ? DrawableIds.unitPlaceholder : imageId);

                    // The listener captures this unit's id and cell and ignores the value
                    // argument, reading the cell's current value instead.
                    seekBarCell.setValueListener(value -> applyUnitCount(section, unitId, seekBarCell));
                }
            }

            private static void applyUnitCount(UnitsSection section, int unitType, ResourceCell seekBarCell) {
                // For example, moving unit 12's bar to 3 puts (12, 3), and moving it back to 0
                // deletes key 12. The full map is then reported when a seek listener is set.
                section.storeCount(unitType, seekBarCell.getValue());
                if (section.seekListener != null) {
                    section.seekListener.onResult(section.disbandCounts);
                }
            }

            @Override
            protected Class getCellClass() {
                return ResourceCell.class;
            }
        },
        CAPACITY {
            @Override
            protected void bind(ICell cell, int position, Context context, UnitsSection section) {
                MainCell mainCell = (MainCell) cell;
                ResourceManager resourceManager = ResourceManager.getInstance();
                String title = resourceManager.getStringFromContext(context, StringIds.capacity);
                mainCell.setImageRes(DrawableIds.capacityIcon);
                mainCell.setTitle(title);
                // The subtitle pairs the formatted capacity with the formatted selected count.
                mainCell.setSubtitle(TextFormats.formatStringPairAlt(resourceManager.formatNumberWithSeparator(section.capacity),
                        resourceManager.formatNumberWithSeparator(section.selectedCount)));
            }

            @Override
            protected Class getCellClass() {
                return MainCell.class;
            }
        },
        DISBAND_UNITS {
            private static void disbandSelected(final UnitsSection section) {
                // Fires only when a listener exists and at least one unit has a nonzero count.
                if (section.disbandListener != null && section.disbandCounts.size() > 0) {
                    section.disbandListener.onResult(section.disbandCounts);
                }

            }

            @Override
            protected void bind(ICell cell, int position, Context context, UnitsSection section) {
                ButtonsCell buttonsCell = (ButtonsCell) cell;
                // Without a context no button is set on the cell.
                if (context != null) {
                    buttonsCell.setButtons(
                            new ButtonsCell.ButtonItem(context, StringIds.disbandUnits)
                                    .setAction(() -> disbandSelected(section))
                    );
                }
            }

            @Override
            protected Class getCellClass() {
                return ButtonsCell.class;
            }

        };

        protected abstract void bind(ICell cell, int position, Context context, UnitsSection section);

        /**
         * Abstract here, so every row kind must name its own cell class.
         */
        protected abstract Class getCellClass();
    }
}
