package events;

/**
 * Posted when the selection of a mass action has changed.
 */
public class SelectionChangedEvent {
}
