/*
 * Contract for a named resource kind that reports an amount and capacity for a given location,
 * plus two shared constants.
 */
package app.resources4;

public interface ResourceKind {

	String DEFAULT_NAME = null;
	ResourceKindHolder EMPTY_HOLDER = ResourceKindHolder.INSTANCE;

	String getName();

	ResourcesAmount getResourcesAmount(int location);

	final class ResourceKindHolder {
		static final ResourceKindHolder INSTANCE = new ResourceKindHolder();

		private ResourceKindHolder() {
		}
	}

}
