package filters;

import com.dorrefen.bk.model.habitat.Resource;

import app.resources4.ResourceKind;
import app.resources4.ResourcesAmount;

/**
 * A resource cost as a resource kind: the amount (and capacity) of the given resource for the
 * location that is its type, none for any other location. The resource is read on each call, so
 * later changes to it (Resource.init) are seen.
 */
public final class ResourceCostFilter implements ResourceKind {

    private final Resource cost;

    public ResourceCostFilter(Resource cost) {
        this.cost = cost;
    }

    @Override
    public String getName() {
        return "cost";
    }

    @Override
    public ResourcesAmount getResourcesAmount(int location) {
        if (cost == null || cost.getType() != location) {
            return null;
        }
        return new ResourcesAmount(cost.getAmount(), cost.getCapacity());
    }
}
