package events;

/**
 * Asks the game screen to restart the game.
 */
public class RestartGameEvent {
}
