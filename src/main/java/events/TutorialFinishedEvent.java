package events;

/**
 * Posted when the tutorial has been finished.
 */
public class TutorialFinishedEvent {
}
