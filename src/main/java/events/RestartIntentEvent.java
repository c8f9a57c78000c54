package events;

/**
 * Asks the game screen to handle its current intent again.
 */
public class RestartIntentEvent {
}
