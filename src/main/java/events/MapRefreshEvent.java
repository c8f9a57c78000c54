package events;

/**
 * Asks the regions map to redraw its data.
 */
public class MapRefreshEvent {
}
