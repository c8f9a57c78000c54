package events;

/**
 * Asks the start screen to load the world list again.
 */
public class ReloadWorldsEvent {
}
