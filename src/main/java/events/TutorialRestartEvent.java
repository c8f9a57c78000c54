package events;

/**
 * Posted when the tutorial is started again.
 */
public class TutorialRestartEvent {
}
