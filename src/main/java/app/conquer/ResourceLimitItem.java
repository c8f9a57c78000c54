/*
 * Lists the given resources, one CheckableResourceCell for each. On bind, a cell gets a range from
 * zero to the server's mass exchange limit for the habitat type and resource, and its value from
 * the shared resourceLimits map. When the cell is checked, it hands the resource and its current
 * value to the listener. This section only reads the map; whatever the listener does is the only
 * way a value changes.
 */
package app.conquer;

import android.content.Context;
import android.util.SparseIntArray;

import com.dorrefen.bk.model.GameSession2;
import com.dorrefen.bk.model.habitat.PublicHabitat;
import com.dorrefen.bk.model.server.DefaultValues;
import com.dorrefen.bk.model.server.GameResource;
import com.dorrefen.bk.ui.viewholder.cells.CheckableResourceCell;
import com.dorrefen.bk.ui.viewholder.cells.ICell;

import app.callback2.FormattedText;

import java.util.List;
import java.util.Map;

import app.section.Section;

/**
 * A section with one checkable cell per storable resource: each cell edits the resource's limit
 * for one habitat type, up to the server's mass exchange limit for that type.
 */
public class ResourceLimitItem extends Section {
    /**
     * Taken from the session singleton once, when the section is made; every bind uses this
     * instance.
     */
    private final DefaultValues defaultValues = GameSession2.getInstance().getDefaultValues();
    private final PublicHabitat.Type.PublicType habitatType;
    /**
     * Resource to a SparseIntArray keyed by habitat type id. A resource that is missing here shows
     * 0.
     */
    private final Map<GameResource, SparseIntArray> resourceLimits;
    private final List<GameResource> resources;
    /**
     * Receives the resource and the cell's value each time a cell is checked.
     */
    private final FormattedText<GameResource, Integer> listener;

    public ResourceLimitItem(PublicHabitat.Type.PublicType habitatType, Map<GameResource, SparseIntArray> resourceLimits,
                             List<GameResource> resources, FormattedText<GameResource, Integer> listener) {
        this.habitatType = habitatType;
        this.resourceLimits = resourceLimits;
        this.resources = resources;
        this.listener = listener;
    }

    @Override
    public int itemCount2() {
        return this.resources.size();
    }

    @Override
    public Class cellClass(int position) {
        return CheckableResourceCell.class;
    }

    @Override
    public Object getItem(int position) {
        return this.resources.get(position);
    }

    @Override
    public void bindCell(ICell iCell, int position, Context context) {
        GameResource resource = this.resources.get(position);
        CheckableResourceCell cell = (CheckableResourceCell) iCell;
        // A limit of 0 or less disables the cell, as for the units.
        int massExchangeLimit = this.defaultValues.getMassExchangeLimit(this.habitatType, resource);
        // Clears what the cell held before it is filled for this resource.
        cell.clear();
        cell.setRange(0, massExchangeLimit);
        SparseIntArray limits = this.resourceLimits.get(resource);
        // SparseIntArray.get returns 0 for an absent key. For example, with a habitat type id of 2
        // and limits {2: 500}, the cell shows 500; without key 2 it shows 0.
        cell.setValue(limits != null ? limits.get(this.habitatType.id) : 0);
        cell.setEnabled(massExchangeLimit > 0);
        cell.setIcon(resource.getIconId());
        // The value is read when the cell is checked rather than at bind time, so the listener
        // gets the amount the player set.
        cell.setOnCheckedAction(() -> this.listener.accept(resource, cell.getValue()));
    }

    @Override
    public String sectionName() {
        return "ResourceLimitItem";
    }
}
