package events;

/**
 * Asks the regions map to load its tiles again.
 */
public class MapReloadEvent {
}
