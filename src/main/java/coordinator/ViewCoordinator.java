package coordinator;

/**
 * Coordinates the views of one activity; the activity holds it from onCreate to onDestroy.
 */
public interface ViewCoordinator {
}
