package storage;

import com.dorrefen.bk.model.habitat.HabitatResourceMap;
import com.dorrefen.bk.model.habitat.Resource;

import app.resources4.ResourceKind;
import app.resources4.ResourcesAmount;

/**
 * A habitat's resource stores as a resource kind that trackable events are measured against.
 */
public final class HabitatResourceAdapter implements ResourceKind {

    private final HabitatResourceMap resources;

    public HabitatResourceAdapter(HabitatResourceMap resources) {
        this.resources = resources;
    }

    @Override
    public String getName() {
        return "habitat";
    }

    /**
     * The amount and capacity of the resource stored under the key, or null when the habitat has
     * none of it.
     */
    @Override
    public ResourcesAmount getResourcesAmount(int location) {
        Resource resource = resources != null ? resources.getResource(location) : null;
        if (resource == null) {
            return null;
        }
        return new ResourcesAmount(resource.getAmount(), resource.getAmount() + resource.getFreeCapacity());
    }
}
