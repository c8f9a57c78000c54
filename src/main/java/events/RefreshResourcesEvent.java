package events;

/**
 * Asks the screens that show resources to refresh them.
 */
public class RefreshResourcesEvent {
}
