/*
 * Lists one slider row for each resource held in a habitat, followed by a single button row that
 * makes the sliders editable. Slider changes arrive through a SelectionManager, and updateAmount
 * turns them into entries of the caller's amountsByResource map, keyed by resource type, before
 * passing the whole map to the callback. Each slider is capped at the lower of the habitat's stock
 * and maxAmount. setMaxAmount updates the manager's total at once, but a cell's range only changes
 * when that cell is bound again. titleId is set only through setTitleId.
 */
package app.section2;

import android.content.Context;
import android.util.SparseIntArray;

import app.callback2.ResultCallback;
import app.section.Section;
import app.support.StringIds;

import com.dorrefen.bk.model.GameSession2;
import com.dorrefen.bk.model.habitat.HabitatResourceMap;
import com.dorrefen.bk.model.habitat.Resource;
import com.dorrefen.bk.model.server.GameResource;
import com.dorrefen.bk.ui.viewholder.cells.ButtonsCell;
import com.dorrefen.bk.ui.viewholder.cells.ICell;
import com.dorrefen.bk.ui.viewholder.cells.ResourceCell;
import com.dorrefen.bk.view.SelectionManager;

import app.model.collections.GameResourceList;

public class AvailableResourcesSection extends Section {

    private final HabitatResourceMap habitatResources;
    private final SelectionManager slider;
    /**
     * Read once at construction from the game session and used only to find each resource's icon.
     */
    private final GameResourceList resourceStore = GameSession2.getInstance().getGameState().resources;
    /**
     * Owned by the caller and changed in place; it holds only positive amounts, so a type with no
     * selection has no key.
     */
    private final SparseIntArray amountsByResource;
    private final int buttonRow;
    private final int rowCount;
    private int titleId;
    /**
     * Serves as the upper bound for every slider and also gates the button, which is disabled when
     * it is zero.
     */
    private int maxAmount;

    public AvailableResourcesSection(HabitatResourceMap habitatResources, SparseIntArray amountsByResource, int maxHoldings, ResultCallback action) {
        this.habitatResources = habitatResources;
        this.maxAmount = maxHoldings;
        this.slider = new SelectionManager();
        this.amountsByResource = amountsByResource;
        // The manager reports keys and values as Objects, and they are cast to Integer here.
        slider.setListener((resource, value) -> updateAmount(action, (Integer) resource, (Integer) value));

        // the button row follows the resource rows
        buttonRow = habitatResources.size();
        // With three resources, rows 0 to 2 are sliders, buttonRow is 3 and rowCount is 4.
        rowCount = habitatResources.size() + 1;
    }

    private void updateAmount(ResultCallback action, Integer key, Integer value) {
        // A zero or negative value removes the key instead of storing it, and the index check
        // skips removal when the key is absent.
        if (value > 0) {
            amountsByResource.put(key, value);
        } else {
            final int index = amountsByResource.indexOfKey(key);
            if (index >= 0) {
                amountsByResource.removeAt(index);
            }
        }
        // The same map instance is passed each time, not a copy.
        action.onResult(amountsByResource);
    }

    public void setMaxAmount(int maxAmount) {
        this.maxAmount = maxAmount;
        // Keeps the manager's total in step with the cap; cells bound earlier keep their old range
        // until they are rebound.
        slider.setTotal(maxAmount);
    }

    @Override
    protected int headerResId() {
        return titleId;
    }

    @Override
    public int itemCount2() {
        return rowCount;
    }

    @Override
    public Class cellClass(int position) {
        return position == buttonRow ? ButtonsCell.class : ResourceCell.class;
    }

    @Override
    public Object getItem(int position) {
        // The button row returns NO_HEADER from Section instead of a resource.
        return position == buttonRow ? NO_HEADER : habitatResources.getResourceAt(position);
    }

    @Override
    public void bindCell(ICell cell, final int position, Context context) {
        if (position == buttonRow) {
            ButtonsCell buttonCell = ((ButtonsCell) cell);

            ButtonsCell.ButtonItem builder = new ButtonsCell.ButtonItem(context, StringIds.resourcesButton);
            // The button is enabled only when some stock exists and the cap is positive.
            final boolean enabled = habitatResources.hasAnyStock() && maxAmount > 0;
            // Pressing the button turns on editing through the shared manager.
            buttonCell.setButtons(builder.setEnabled(enabled).setAction(this::enableSlider));
            return;
        }
        Resource resource = habitatResources.getResourceAt(position);
        // A null resource leaves the cell unbound.
        if (resource == null) {
            return;
        }
        int type = resource.getType();

        GameResource gameResource = (GameResource) resourceStore.findById(type);
        int amount = resource.getAmount();

        // Restores the amount chosen earlier; SparseIntArray.get yields 0 for a type with no
        // entry.
        int value = amountsByResource.get(type);

        ResourceCell resourceCell = ((ResourceCell) cell);
        resourceCell.reset();
        resourceCell.initializeListeners2();
        resourceCell.setMaxAmount(amount);
        //noinspection SuspiciousNameCombination
        resourceCell.setRange(0, Math.min(amount, maxAmount));
        resourceCell.setValue(value);
        // The resource type is stored as the cell's saved value, and updateAmount uses the key it
        // receives as the map key.
        resourceCell.setSavedValue(type);

        if (gameResource != null) {
            resourceCell.setThumbDrawable(gameResource.getIconId());
        }

        // Each bind registers the cell with the shared manager, whose listener feeds updateAmount.
        slider.addCell(resourceCell);
    }

    private void enableSlider() {
        slider.setEditable(true);
    }

    public void setTitleId(int titleId) {
        this.titleId = titleId;
    }

    @Override
    public String sectionName() {
        return "AvailableResourcesSection";
    }
}
