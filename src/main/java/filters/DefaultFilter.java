package filters;

import app.resources4.ResourceKind;
import app.resources4.ResourcesAmount;

/**
 * The last kind of a filter chain: it has a name but gives no amount for any location.
 */
public final class DefaultFilter implements ResourceKind {

    @Override
    public String getName() {
        return ResourceKind.DEFAULT_NAME;
    }

    @Override
    public ResourcesAmount getResourcesAmount(int location) {
        return null;
    }
}
