/*
 * Renders one slider row per entry of the rate map it is given, followed by a fill-up button row,
 * and keeps the amounts the user chooses. Each slider change goes through SelectionManager into
 * onAmountChanged, which keeps only positive amounts and hands the whole map to the callback.
 * position caps every slider, and the fragment updates it from the chosen transport units. The
 * fill-up button is enabled only when a bound slider's habitat stock covers at least one step and
 * position is positive.
 */
package com.dorrefen.bk.ui.game.castle.building.exchangeres;

import android.content.Context;
import android.util.SparseIntArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.callback2.ResultCallback;
import app.model.collections.GameResourceList;
import app.section.Section;
import app.support.StringIds;

import com.dorrefen.bk.ext.exceptions.DumbDeveloperException;
import com.dorrefen.bk.model.GameSession2;
import com.dorrefen.bk.model.habitat.OwnedHabitat;
import com.dorrefen.bk.model.habitat.Resource;
import com.dorrefen.bk.model.server.GameResource;
import com.dorrefen.bk.ui.viewholder.cells.BaseCell;
import com.dorrefen.bk.ui.viewholder.cells.ButtonsCell;
import com.dorrefen.bk.ui.viewholder.cells.ICell;
import com.dorrefen.bk.ui.viewholder.cells.ResourceCell;
import com.dorrefen.bk.view.SelectionManager;

import game.text.TextFormats;

import java.util.LinkedList;
import java.util.List;

final class ExchangeResourcesSection extends Section {
    /**
     * This receives each bound slider and reports its value changes. setPosition also passes it
     * the total.
     */
    private final SelectionManager adapter;

    /**
     * Row types are indexed by row: slider rows come first, in the key order of resourceIds, and
     * the fill-up row comes last.
     */
    private final List<CellType> cellTypes = new LinkedList<>();

    private final GameResourceList resourceLookup;

    private final SparseIntArray selectedAmounts;

    /**
     * This is the rate map: keys are resource ids and values are each slider's step.
     */
    private final SparseIntArray resourceIds;

    private final GameResource resource;

    private final OwnedHabitat habitat;

    /**
     * This is set to true while slider rows are bound and is read by the fill-up row.
     */
    private boolean sufficient;

    private int position;

    ExchangeResourcesSection(@NonNull final OwnedHabitat anyHabitat,
                             final SparseIntArray resourcesAmounts,
                             final GameResource collectedResource,
                             @Nullable final SparseIntArray selectedItems,
                             @NonNull final ResultCallback onAmountsChanged) {
        super();

        habitat = anyHabitat;
        resourceIds = resourcesAmounts;
        resource = collectedResource;
        // The fragment passes null, so a new screen starts with nothing selected.
        selectedAmounts = selectedItems == null ? new SparseIntArray() : selectedItems;
        sufficient = false;
        resourceLookup = GameSession2.getInstance().getGameState().resources;
        adapter = new SelectionManager();
        adapter.setListener((key, value) -> onAmountChanged(onAmountsChanged, (Integer) key, (Integer) value));
        rebuildCellTypes();
        // Starting at 0 keeps every slider at a range of 0 to 0 until transport units are chosen.
        setPosition(0);
    }

    private void rebuildCellTypes() {
        cellTypes.clear();
        for (int i = 0; i < resourceIds.size(); i++) {
            // Row i shows the i-th key of resourceIds.
            cellTypes.add(CellType.RESOURCE_SEEK_BAR);
        }
        cellTypes.add(CellType.FILL_UP);
    }

    private void onAmountChanged(@NonNull final ResultCallback callback,
                                 final int key,
                                 final int value) {
        // A value of zero or less removes the key, so the map never holds empty entries and its
        // sum is 0 only when nothing is chosen.
        if (value > 0) {
            selectedAmounts.put(key, value);
        } else {
            final int index = selectedAmounts.indexOfKey(key);
            if (index >= 0) {
                selectedAmounts.removeAt(index);
            }
        }
        // The same map instance is passed on every change, so the presenter's selection reflects
        // later edits too.
        callback.onResult(selectedAmounts);
    }

    void setPosition(final int newPosition) {
        position = newPosition;
        adapter.setTotal(newPosition);
    }

    @Override
    public void bindCell(final ICell cell, final int row, final Context context) {
        final CellType cellType = cellTypes.get(row);
        // Content is hidden before the binding for the specific cell type runs.
        if (cell instanceof BaseCell) {
            ((BaseCell) cell).setContentVisible(false, false);
        }
        cellType.bindCell(cell, row, context, this);
    }

    @Override
    public Object getItem(int row) {
        // Every current row type has no header. The default branch is reached only if a new type
        // is added without a case here.
        switch (cellTypes.get(row)) {
            case RESOURCE_SEEK_BAR:
            case FILL_UP:
                return ExchangeResourcesSection.NO_HEADER;
            default:
                throw new DumbDeveloperException("You have to add comparable item for cell position " + row);
        }
    }

    @Override
    protected int headerResId() {
        return StringIds.exchange_resources_header;
    }

    @Override
    public int itemCount2() {
        return cellTypes.size();
    }

    @Override
    public Class cellClass(int row) {
        return cellTypes.get(row).getCellClass();
    }

    @Override
    public String sectionName() {
        return "ExchangeResourcesSection";
    }

    private enum CellType {
        RESOURCE_SEEK_BAR {
            @Override
            protected void bindCell(@NonNull final ICell cell,
                                    final int row,
                                    @NonNull final Context context,
                                    @NonNull final ExchangeResourcesSection section) {
                // The row index doubles as the key index because slider rows come first.
                final int resourceId = section.resourceIds.keyAt(row);
                final GameResource gameResource = (GameResource) section.resourceLookup.findById(resourceId);
                // An id missing from the game's resource list leaves the cell unbound.
                if (gameResource != null) {
                    final Resource habitatResource = section.habitat.getResources().getResource(resourceId);
                    final int amount = section.resourceIds.valueAt(row);
                    // A resource the habitat does not have counts as zero stock.
                    final int maxValue = habitatResource != null ? habitatResource.getAmount() : 0;
                    final int selectedAmount = section.selectedAmounts.get(resourceId);
                    final ResourceCell resourceCell = (ResourceCell) cell;

                    resourceCell.reset();
                    resourceCell.initializeListeners2();
                    resourceCell.setMaxAmount(maxValue);
                    resourceCell.showCaptionWithIcons(TextFormats.formatPair(amount, 1), gameResource.getIconId(),
                            section.resource.getIconId());
                    // The upper bound is the smaller of stock and position, stepping by the rate
                    // amount. For example, stock 850, position 500 and step 100 give a range of 0
                    // to 500 in steps of 100.
                    resourceCell.setRangeWithStep(0, Math.min(maxValue, section.position), amount);
                    resourceCell.setValue(selectedAmount);
                    resourceCell.setSavedValue(resourceId);
                    resourceCell.setThumbDrawable(gameResource.getIconId());
                    resourceCell.setContentVisible(false, false);
                    section.adapter.addCell(resourceCell);
                    // Stock covering at least one step marks the section sufficient for fill-up.
                    if (maxValue >= amount) {
                        section.sufficient = true;
                    }
                }
            }

            @Override
            protected Class getCellClass() {
                return ResourceCell.class;
            }
        },
        /**
         * The button is enabled only when some slider has set sufficient and position is positive.
         * Its tap calls fillUp.
         */
        FILL_UP {
            @Override
            protected void bindCell(@NonNull final ICell cell,
                                    final int row,
                                    @NonNull final Context context,
                                    @NonNull final ExchangeResourcesSection section) {
                ((ButtonsCell) cell).setButtons(new ButtonsCell.ButtonItem(context, StringIds.fill_up)
                        .setEnabled(section.sufficient && section.position > 0)
                        .setAction(() -> fillUp(section)));
            }

            private void fillUp(@NonNull final ExchangeResourcesSection section) {
                section.adapter.distribute(true);
            }

            @Override
            protected Class getCellClass() {
                return ButtonsCell.class;
            }
        };

        protected abstract void bindCell(@NonNull final ICell cell,
                                         final int row,
                                         @NonNull final Context context,
                                         @NonNull final ExchangeResourcesSection section);

        protected abstract Class getCellClass();
    }
}
