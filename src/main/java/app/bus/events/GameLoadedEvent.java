package app.bus.events;

/**
 * Posted (sticky) when the game data was loaded.
 */
public class GameLoadedEvent {
}
