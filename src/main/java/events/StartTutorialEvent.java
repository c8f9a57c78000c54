package events;

/**
 * Asks the tutorial to start.
 */
public class StartTutorialEvent {
}
