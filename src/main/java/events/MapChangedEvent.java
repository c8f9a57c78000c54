package events;

/**
 * Posted when the map's data changed, so map views and profiles redraw.
 */
public class MapChangedEvent {
}
