package events;

/**
 * Asks the open screens to show the changed game data again.
 */
public class DataChangedEvent {
}
