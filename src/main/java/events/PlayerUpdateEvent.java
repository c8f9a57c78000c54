package events;

/**
 * Asks the game screen to update the session from the server after the player data changed.
 */
public class PlayerUpdateEvent {
}
