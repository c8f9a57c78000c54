package events;

/**
 * Asks the open screens to reload their content.
 */
public class ReloadEvent {
}
