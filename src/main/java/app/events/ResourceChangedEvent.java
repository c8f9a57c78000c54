package app.events;

/**
 * Posted when the amount of a resource has changed.
 */
public class ResourceChangedEvent {
}
