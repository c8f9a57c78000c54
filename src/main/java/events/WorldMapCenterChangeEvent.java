package events;

/**
 * Posted when the world map is centred on another place, so the castle host refreshes its title.
 */
public class WorldMapCenterChangeEvent {
}
