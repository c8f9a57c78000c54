package events;

/**
 * Asks the screens showing game data to load it again.
 */
public class DataRefreshEvent {
}
