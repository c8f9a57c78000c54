/*
 * Resource kind named "pieces" that reports no amount, returning null for every location.
 */
package app.resources4;

public final class PiecesResourceType implements ResourceKind {

    private final String name = "pieces";

    @Override public String getName() {
        return name;
    }

    @Override public ResourcesAmount getResourcesAmount(int location) {
        return null;
    }

}
