package events;

/**
 * Posted when a map screen has created its map view.
 */
public class MapViewCreatedEvent {
}
